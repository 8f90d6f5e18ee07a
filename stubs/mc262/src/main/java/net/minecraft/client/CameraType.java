/*
 * Stand-in of the game's camera perspectives; only the first is seen from the eyes.
 */
package net.minecraft.client;

/** Stand-in: the camera perspective. */
public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT;

    public boolean isFirstPerson() {
        return this == FIRST_PERSON;
    }
}
