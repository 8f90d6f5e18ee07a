/*
 * Releases GPU resources only once the GPU can no longer be using them. A retired resource may
 * still be referenced by GUI or world work recorded this frame, so retire only queues it;
 * afterSubmission, called once that frame's work has been submitted, hands the queued batch to the
 * client thread (schedule), which queues it behind a GPU fence (fence), and the release callback
 * runs for each resource once the fence has passed. close hands over whatever is still queued.
 */
package neutron.adapter.common.draw;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Queues resources and releases them behind a fence after the frame that used them. */
public final class FencedTextureRetirements {
    private final Consumer<Object> release;
    private final Consumer<Runnable> fence;
    private final Consumer<Runnable> schedule;
    private List<Object> pending = new ArrayList<>();

    /**
     * release frees one resource; fence runs a task once the GPU work submitted so far has
     * finished; schedule runs a task on the client thread.
     */
    public FencedTextureRetirements(Consumer<Object> release, Consumer<Runnable> fence,
                                    Consumer<Runnable> schedule) {
        this.release = release;
        this.fence = fence;
        this.schedule = schedule;
    }

    /** Queues the resource until the current frame has been submitted. */
    public void retire(Object resource) {
        pending.add(resource);
    }

    /** Hands everything retired so far to a fenced release, in the order it was retired. */
    public void afterSubmission() {
        if (pending.isEmpty()) return;
        List<Object> batch = pending;
        pending = new ArrayList<>();
        schedule.accept(() -> fence.accept(() -> batch.forEach(release)));
    }

    /** No frame follows, so whatever is queued goes to the fence now. */
    public void close() {
        afterSubmission();
    }
}
