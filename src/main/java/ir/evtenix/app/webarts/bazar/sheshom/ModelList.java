package ir.evtenix.app.webarts.bazar.sheshom;

/**
 * Holds one list entry's id, name, page number and URL, set once in the constructor and read
 * through getters, with no setters.
 */
public class ModelList {
    private int list_id;
    private String list_name;
    private int list_page;
    private String list_url;

    public ModelList(int list_id, String list_name, int list_page, String list_url) {
        this.list_id = list_id;
        this.list_name = list_name;
        this.list_page = list_page;
        this.list_url = list_url;
    }

    public int getList_id() {
        return list_id;
    }

    public String getList_name() {
        return list_name;
    }

    public int getList_page() {
        return list_page;
    }

    public String getList_url() {
        return list_url;
    }
}
