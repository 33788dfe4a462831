/*
 * Maps playback kinds to int codes by ordinal, so reordering the constants changes every code.
 */
package jp.co.brarara.callcontroller;

enum AudioPlaying {

	NoPlaying,
	AnsweringAttendentPlaying,
	AnsweringEndPlaying,
	OnCallPlaying;


	static AudioPlaying valueOf(final int ordinal) {
		return values()[ordinal];
	}


	int toValue() {
		return ordinal();
	}
}
