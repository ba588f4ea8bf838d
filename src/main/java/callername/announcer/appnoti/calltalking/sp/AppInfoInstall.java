package callername.announcer.appnoti.calltalking.sp;

/** One installed app of DataManager's table: its package, label and whether it is announced. */
public class AppInfoInstall {

    private final String pkgName;
    private final String label;
    private boolean selected;

    public AppInfoInstall(String pkgName, String label, boolean selected) {
        this.pkgName = pkgName;
        this.label = label;
        this.selected = selected;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
