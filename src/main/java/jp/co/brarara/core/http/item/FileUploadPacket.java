package jp.co.brarara.core.http.item;

/**
 * Upload whose fields travel as a JSON string in the "datas" part of the multipart body, beside
 * the file. HttpTask checks this type before PostPacket.
 */
public class FileUploadPacket extends PostPacket {
    // The path of the file to upload
    private String mPath = "";

    public FileUploadPacket(long id) {
        super(id);
    }

    /**
     * The parameter goes to PostPacket, and the path names the file sent beside it.
     */
    public FileUploadPacket(long id, String parameter, String path) {
        super(id, parameter);
        setPath(path);
    }

    /**
     * Gets the path of the file to upload.
     *
     * @return The path
     */
    public String getPath() {
        return mPath;
    }

    /**
     * Sets the path of the file to upload.
     *
     * @param path The path
     */
    public void setPath(String path) {
        // The path is kept as given, with no check that the file exists.
        this.mPath = path;
    }
}
