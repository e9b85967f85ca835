/*
 * Holds one city's numeric id and its name, both set once by the constructor and afterwards only
 * read through the two getters.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

public class ModelCity {
    private int city_id;
    private String city_name;

    public ModelCity(int city_id, String city_name) {
        this.city_id = city_id;
        this.city_name = city_name;
    }

    public int getCity_id() {
        return city_id;
    }

    public String getCity_name() {
        return city_name;
    }
}
