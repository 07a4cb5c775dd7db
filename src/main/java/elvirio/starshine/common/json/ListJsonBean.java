/*
 * Base for list responses: it holds the raw item list, and each subclass reports the total count
 * as a string.
 */
package elvirio.starshine.common.json;

import java.util.List;

public abstract class ListJsonBean {

    private List items;

    /**
     * 结果集
     */
    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    /**
     * 总条数（结果集数量）
     */
    public abstract String getTotal();

}
