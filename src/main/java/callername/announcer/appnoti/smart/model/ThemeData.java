/*
 * Mutable description of one theme: an int code and a string code, a display name, resource ids
 * for the background and the toolbar, and a selected flag. No setter checks its value. Nothing
 * here keeps the two codes in step or limits how many themes are marked selected, so that is up to
 * the code that fills these objects.
 */
package callername.announcer.appnoti.smart.model;

public class ThemeData {

    private int themeIntCode;
    private boolean themeSel;
    private String themecode;
    private int mResourcebg;
    private int mResToolbar;
    private String themeName;

    public int getThemeIntCode() {
        return themeIntCode;
    }

    public void setThemeIntCode(int themeIntCode) {
        this.themeIntCode = themeIntCode;
    }

    public boolean isThemeSel() {
        return themeSel;
    }

    public void setThemeSel(boolean themeSel) {
        this.themeSel = themeSel;
    }

    public String getThemecode() {
        return themecode;
    }

    public void setThemecode(String themecode) {
        this.themecode = themecode;
    }

    public int getmResourcebg() {
        return mResourcebg;
    }

    public void setmResourcebg(int mResourcebg) {
        this.mResourcebg = mResourcebg;
    }

    public int getmResToolbar() {
        return mResToolbar;
    }

    public void setmResToolbar(int mResToolbar) {
        this.mResToolbar = mResToolbar;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }
}
