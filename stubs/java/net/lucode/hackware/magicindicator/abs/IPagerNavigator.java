// Stand-in for MagicIndicator's navigator interface: written from this app's callers.
package net.lucode.hackware.magicindicator.abs;

/**
 * What a MagicIndicator hosts: it is told when it is attached and receives the pager's events.
 */
public interface IPagerNavigator {
    void onAttachToMagicIndicator();


    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
