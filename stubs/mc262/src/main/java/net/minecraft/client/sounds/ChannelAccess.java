/*
 * Stand-in of the game's channel pool: each handle owns a channel and runs work on it (at once;
 * the stand-in has no sound thread).
 */
package net.minecraft.client.sounds;

import java.util.function.Consumer;

import com.mojang.blaze3d.audio.Channel;

/** Stand-in: hands out channels. */
public class ChannelAccess {
    public ChannelHandle createHandle() {
        return new ChannelHandle(new Channel());
    }

    /** Stand-in: a handle on a channel. */
    public static class ChannelHandle {
        private final Channel channel;

        ChannelHandle(Channel channel) {
            this.channel = channel;
        }

        public void execute(Consumer<Channel> task) {
            task.accept(channel);
        }
    }
}
