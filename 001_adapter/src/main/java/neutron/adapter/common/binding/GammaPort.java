/*
 * Changes the client's gamma option in two ways: setGamma writes the option value directly and
 * remembers what to restore, while overrideGamma hands out Owner scopes, each holding a
 * RenderGamma override, and keeps a read hook installed while any owner exists. restoreGamma
 * releases every owner, uninstalls the hook and puts back the directly set value. The option
 * object is fetched again through the Minecraft instance on each call, so a replaced options
 * object is noticed.
 */
package neutron.adapter.common.binding;

import java.lang.invoke.MethodHandle;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import neutron.bridge.RenderGamma;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.port.OwnedGammaAccess;
import neutron.spi.port.ScopedGammaAccess;

public final class GammaPort implements OwnedGammaAccess, ScopedGammaAccess {
    private final MethodHandle options;
    private final MethodHandle gamma;
    private final MethodHandle get;
    private final MethodHandle set;
    private final List<Owner> owners = new ArrayList<>();
    private final boolean clamp;
    private final double maxRenderGamma;
    private Object modifiedOption;
    private double original;
    private double applied;
    private final GammaReadHook hook;

    public GammaPort(
            MemberBindings bindings,
            Object minecraft,
            boolean clamp,
            Host host,
            NameResolver names) {
        hook = new GammaReadHook(host, names, bindings);
        this.clamp = clamp;
        // Render overrides may reach 100 on the listed releases and 1 elsewhere; setGamma is
        // always limited to 1.
        maxRenderGamma = switch (host.releaseId()) {
            case "1.20.1", "1.21.4", "1.21.11",
                    "26.1", "26.1.1", "26.1.2",
                    "26.2", "26.3", "26.4" -> 100.0;
            default -> 1.0;
        };
        options = bindings.bind(
                        "net/minecraft/client/Minecraft#options",
                        MemberBindings.Kind.GET)
                .bindTo(Objects.requireNonNull(minecraft));
        gamma = bindings.bind(
                "net/minecraft/client/Options#gamma()Lnet/minecraft/client/OptionInstance;",
                MemberBindings.Kind.VIRTUAL);
        get = bindings.bind(
                "net/minecraft/client/OptionInstance#get()Ljava/lang/Object;",
                MemberBindings.Kind.VIRTUAL);
        set = bindings.bind(
                "net/minecraft/client/OptionInstance#set(Ljava/lang/Object;)V",
                MemberBindings.Kind.VIRTUAL);
    }
    public double maxRenderGamma() {
        return maxRenderGamma;
    }
    private double validated(double value, double max) {
        // With clamp on, a finite 1.7 against max 1 becomes 1.0; NaN and infinities skip clamping
        // and fail the range check below, and without clamp any out-of-range value throws.
        if (clamp && Double.isFinite(value)) value = Math.max(0, Math.min(max, value));
        if (!(value >= 0 && value <= max)) {
            throw new IllegalArgumentException("Gamma must be in [0, " + max + "]");
        }
        return value;
    }

    public double setGamma(double value) {
        value = validated(value, 1);
        try {
            Object option = gamma.invoke(options.invoke());
            // Moving to a different option object first restores the one modified earlier.
            if (option != modifiedOption) restoreDirectGamma();
            double previous = (double) get.invoke(option);
            if (previous != value) set.invoke(option, value);
            // The restore value is taken only for a new option or when someone else changed the
            // value since our last write: original 0.5, set 1.0, then set 0.2 sees previous 1.0
            // equal to applied, so original stays 0.5.
            if (option != modifiedOption || previous != applied) original = previous;
            modifiedOption = option;
            applied = value;
            return previous;
        } catch (Throwable error) {
            throw MemberBindings.invocationFailure(error);
        }
    }
    private Object option() {
        try {
            return gamma.invoke(options.invoke());
        } catch (Throwable error) {
            throw MemberBindings.invocationFailure(error);
        }
    }

    private final class Owner implements OwnedGammaAccess.Scope {
        final RenderGamma override;
        boolean cleanupPending;

        Owner(Object option, double value) {
            override = RenderGamma.acquire(option, value);
        }

        /**
         * Ignored once the owner has been released; the option is looked up anew on every update.
         */
        public void update(double renderGamma) {
            if (owners.contains(this)) {
                override.update(option(), validated(renderGamma, maxRenderGamma));
            }
        }

        @Override
        public void run() {
            // Repeated calls do nothing; releasing the last owner uninstalls the read hook.
            if (owners.remove(this)) {
                override.release();
                cleanupPending = owners.isEmpty();
            }
            if (cleanupPending) {
                if (owners.isEmpty()) hook.uninstall();
                cleanupPending = false;
            }
        }
    }

    @Override
    public OwnedGammaAccess.Scope overrideGamma(double renderGamma) {
        // Validation and lookup happen before the hook is installed, so a bad value or a failed
        // lookup installs nothing.
        renderGamma = validated(renderGamma, maxRenderGamma);
        Object target = option();
        hook.install();
        Owner owner = new Owner(target, renderGamma);
        owners.add(owner);
        return owner;
    }

    public void restoreGamma() {
        for (Owner owner : List.copyOf(owners)) owner.run();
        hook.uninstall();
        restoreDirectGamma();
    }

    /**
     * Writes the original back only if the option still holds the value we applied and that
     * differs from the original, so a value changed by the user is kept.
     */
    private void restoreDirectGamma() {
        try {
            if (modifiedOption != null &&
                    (double) get.invoke(modifiedOption) == applied && applied != original) {
                set.invoke(modifiedOption, original);
            }
            modifiedOption = null;
        } catch (Throwable error) {
            throw MemberBindings.invocationFailure(error);
        }
    }
}
