/*
 * Render Details: clouds, the item tooltip, alternate (constant) seeding, entity shadows and view
 * bobbing. Each control is offered only when its hooks attached.
 */
package neutron.spi.port;

/** Render detail controls. */
public interface RenderDetailsAccess {

    /** Whether the control's hooks attached. */
    boolean supports(Control control);

    /**
     * Sets the modes; a negative value leaves that control vanilla. clouds 0, 1, 2 is off, fast,
     * fancy; seeded 0 turns constant seeding on.
     */
    void details(int clouds, int shadows, int tooltip, int seeded, int bobbing);

    /** The controls, each with the name of its setting. */
    enum Control {
        CLOUDS("Clouds"), TOOLTIP("Held Item Tooltips"), ALTERNATE("Alternate Blocks"),
        SHADOWS("Entity Shadows"), BOBBING("View Bobbing");

        /** The setting's name as players see it. */
        public final String setting;

        Control(String setting) {
            this.setting = setting;
        }
    }
}
