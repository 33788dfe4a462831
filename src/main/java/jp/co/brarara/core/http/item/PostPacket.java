/*
 * Request item carrying one body string that is passed whole to doPost; the no-arg constructor
 * leaves the id INVALID and the body null.
 */
package jp.co.brarara.core.http.item;

public class PostPacket extends Packet {
    private String parameter;

    public PostPacket() {
    }

    public PostPacket(long id) {
        setId(id);
    }

    public PostPacket(long id, String parameter) {
        setId(id);
        this.parameter = parameter;
    }

    public String getParameters() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
