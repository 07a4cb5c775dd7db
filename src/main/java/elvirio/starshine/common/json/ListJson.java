/*
 * Extends ListJsonBean with a serializable result count that is stored as text.
 */
package elvirio.starshine.common.json;

import java.io.Serializable;

public class ListJson extends ListJsonBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private String total;

    /**
     * 总条数（结果集数量）
     */
    @Override
    public String getTotal() {
        return total;
    }

    public void setTotal(Object total) {
        // Any value is stored through its toString, so 12 becomes "12"; a null argument throws
        // NullPointerException.
        this.total = total.toString();
    }

}
