// Stand-in for AndroidX appcompat's ActionBar: forwards to the platform android.app.ActionBar.
package androidx.appcompat.app;

public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        bar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void t(boolean enabled) {
        setDisplayHomeAsUpEnabled(enabled);
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    public void A(CharSequence title) {
        setTitle(title);
    }

    public void setElevation(float elevation) {
        bar.setElevation(elevation);
    }

    public void x(float elevation) {
        setElevation(elevation);
    }

    // setDisplayShowHomeEnabled
    public void u(boolean enabled) {
        bar.setDisplayShowHomeEnabled(enabled);
    }

    // setDisplayShowTitleEnabled
    public void v(boolean enabled) {
        bar.setDisplayShowTitleEnabled(enabled);
    }

    // setDisplayUseLogoEnabled
    public void w(boolean enabled) {
        bar.setDisplayUseLogoEnabled(enabled);
    }

    // setLogo
    public void y(int resId) {
        bar.setLogo(resId);
    }
}
