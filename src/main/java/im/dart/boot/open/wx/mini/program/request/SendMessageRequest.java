/*
 * JSON body of the subscribe-message call: templateId is written as template_id, touser holds the
 * recipient's openid, and data maps each template field to a value object, for example
 * {"thing1":{"value":"Hello"}}; an unset page is written as null.
 */
package im.dart.boot.open.wx.mini.program.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class SendMessageRequest {
    private String touser;
    @JsonProperty("template_id")
    private String templateId;
    private String page;
    private Map<String, Map<String, String>> data;

    public String getTouser() {
        return touser;
    }

    public void setTouser(String touser) {
        this.touser = touser;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public Map<String, Map<String, String>> getData() {
        return data;
    }

    public void setData(Map<String, Map<String, String>> data) {
        this.data = data;
    }
}
