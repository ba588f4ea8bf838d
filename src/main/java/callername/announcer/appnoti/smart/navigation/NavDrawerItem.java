package callername.announcer.appnoti.smart.navigation;

/** One row of the navigation drawer: its icon and title. */
public class NavDrawerItem {

    private int icon;
    private String title;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
