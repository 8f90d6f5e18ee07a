/*
 * Stand-in of the game's entity model, drawn for a render state of type S. It has no parts.
 */
package net.minecraft.client.model;

/** Stand-in: a model. */
public class Model<S> {
}
