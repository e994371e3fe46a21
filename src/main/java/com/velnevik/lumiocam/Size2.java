package com.velnevik.lumiocam;

/**
 * Holds an integer width and height; the fields are public and can also be read through the
 * getters.
 */
public class Size2 {
    public int width = 0;
    public int height = 0;

    public Size2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
