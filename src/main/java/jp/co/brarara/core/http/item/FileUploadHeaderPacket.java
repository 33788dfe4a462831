package jp.co.brarara.core.http.item;

/**
 * Upload whose extra fields travel as query-string parameters. HttpTask checks this type before
 * GetPacket.
 */
public class FileUploadHeaderPacket extends GetPacket {
    // The path of the file to upload
    private String mPath = "";
    /**
     * Defaults to "file"; passed to doUploadHeader alongside the path.
     */
    private String mType = "file";

    public FileUploadHeaderPacket() {
    }

    public FileUploadHeaderPacket(long id, String[] keys, String[] values) {
        super(id);
        setParameters(keys, values);
    }

    public FileUploadHeaderPacket(long id) {
        this(id, new String[]{}, new String[]{});
    }

    public FileUploadHeaderPacket(long id, String[] keys, String[] values, String path) {
        this(id, keys, values);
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
        this.mPath = path;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

}
