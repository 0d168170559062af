/*
 * Exposes two mutable static int values named scale and up.
 */
package app.resources2;

public abstract class AnimatorResources {
    public static int scale = 2130772012;
    public static int up = 2130772013;
}
