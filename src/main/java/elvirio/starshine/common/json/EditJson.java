/*
 * Carries the result of an edit request as a serializable pair: a success flag and a payload
 * object of any type, given back to the caller as the response data.
 */
package elvirio.starshine.common.json;

import java.io.Serializable;

public class EditJson implements Serializable {

    private static final long serialVersionUID = 1L;
    private boolean success;
    private Object bean;

    /**
     * 是否成功
     */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * 返回数据
     */
    public Object getBean() {
        return bean;
    }

    public void setBean(Object bean) {
        this.bean = bean;
    }

}
