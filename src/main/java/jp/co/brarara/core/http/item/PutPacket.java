/*
 * A PostPacket that HttpTask sends through doPut, since it tests PutPacket first.
 */
package jp.co.brarara.core.http.item;

public class PutPacket extends PostPacket {
    public PutPacket() {
    }

    public PutPacket(long id) {
        super(id);
    }

    public PutPacket(long id, String parameter) {
        super(id, parameter);
    }
}
