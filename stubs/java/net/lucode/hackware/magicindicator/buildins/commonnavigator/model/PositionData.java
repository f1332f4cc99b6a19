// Stand-in for MagicIndicator's commonnavigator.model.PositionData: written from this app's callers.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/**
 * Where one title sits in the navigator, in pixels.
 */
public class PositionData {
    public int mLeft;
    public int mRight;
}
