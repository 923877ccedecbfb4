package co.elrarix.ayudamotos.ParseModel;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A row of the "categoria" class. The drawer also uses it for its fixed entries (home, post,
 * beached, emergency, contact), which are never saved and carry a drawable:// image.
 */
@ParseClassName("categoria")
public class CategoryModel extends ParseObject {

    public void setId(String id) {
        setObjectId(id);
    }

    public String getName() {
        return getString("nombre");
    }

    public void setName(String name) {
        put("nombre", name);
    }

    /** File name on the media server, or a drawable:// uri for the fixed entries. */
    public String getImage() {
        return getString("imagen");
    }

    public void setImage(String image) {
        put("imagen", image);
    }
}
