/*
 * Mutable width and height pair, used for clip sizes.
 */
package ixleZo;

/**
 * Width and height in pixels.
 */
class Size {
    public int w, h;

    public Size(int w, int h) {
        this.w = w;
        this.h = h;
    }
}
