/*
 * Lets code read and move a layout by its centre point rather than by its edges.
 */
package kl.toolkit.view;

/**
 * A movable layout that keeps the centre point it is placed around.
 */
public interface IinKLLayout {
    float getCentreX();

    float getCentreY();

    void setCentreX(float centreX);

    void setCentreY(float centreY);
}
