package callername.announcer.appnoti.smart.adapter;

/** One row of CallAnnoucerAdapter: its title and image resource. */
public class AdapterItemHelper {

    private final String title;
    private final int image;

    public AdapterItemHelper(String title, int image) {
        this.title = title;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }
}
