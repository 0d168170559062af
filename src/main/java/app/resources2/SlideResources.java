/*
 * Exposes two mutable static int values named slide_close and slide_open.
 */
package app.resources2;

public abstract class SlideResources {
    public static int slide_close = 2130837538;
    public static int slide_open = 2130837539;
}
