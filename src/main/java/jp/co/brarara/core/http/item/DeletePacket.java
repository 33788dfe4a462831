/*
 * A GetPacket with query parameters, which HttpTask sends through doDelete.
 */
package jp.co.brarara.core.http.item;

public class DeletePacket extends GetPacket {

    public DeletePacket() {
    }

    public DeletePacket(long id) {
        super(id);
    }
}
