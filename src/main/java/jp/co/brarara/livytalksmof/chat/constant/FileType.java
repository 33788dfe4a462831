package jp.co.brarara.livytalksmof.chat.constant;

/**
 * The enum File type.
 */
public enum FileType
{
	/**
	 * Unknown file type
	 */
	UNKNOWN,
	/**
	 * File file type
	 */
	FILE,
	/**
	 * Image file type
	 */
	IMAGE,
	/**
	 * Audio file type
	 */
	AUDIO;

	/**
	 * Value of file type.
	 *
	 * @param index the index
	 *
	 * @return the file type
	 */
	public static FileType valueOf(int index)
	{
		// The index is an ordinal, so it must be within 0 to 3; any other value throws, and
		// reordering the constants changes every stored value.
		FileType[] values = FileType.values();
		return values[index];
	}

	/**
	 * To value int.
	 *
	 * @return the int
	 */
	public int toValue()
	{
		return this.ordinal();
	}
}
