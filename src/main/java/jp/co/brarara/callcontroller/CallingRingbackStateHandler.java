/*
 * Handles calls in a state where the RBT tone may be playing. Leaving the state stops the tone,
 * and a speaker change replays a playing RBT tone on the new output. ICE results are recorded, and
 * other handling is inherited from EarlyStateHandler.
 */
package jp.co.brarara.callcontroller;

import jp.co.brarara.audioengine.SFAudioEngine;

class CallingRingbackStateHandler extends EarlyStateHandler {
	private static final String Tag = "CallRingbackState";

	CallingRingbackStateHandler(CallControllerImpl impl) {
		super(impl);
	}
	
	@Override
	public CallConstants.Result leave(ServiceState nextState) {
		LogUtil.trace(Tag, "leave");
		mImpl.getTone().stop();
		
		return super.leave(nextState);
	}	

	@Override
	public CallConstants.Result changeSpeaker(CallConstants.AudioOutputDevice speaker) {
		LogUtil.trace(Tag, "changeSpeaker >>");

		CallConstants.Result result = super.changeSpeaker(speaker);
		if (result != CallConstants.Result.SUCCESSFUL) {
			LogUtil.error(Tag, "failed to changeSpeaker.");
		}
		
		// toneが再生中の場合は、toneの出力を新しい状態に合わせる
		TonePlayer tone = mImpl.getTone();
		// Replaying RBT with getCurrentSpeaker moves the tone to the output that
		// super.changeSpeaker just set. A tone failure is reported through the notifier and
		// replaces the speaker result as the return value.
		if(tone.getCurrentTone() == TonePlayer.Tone.RBT) {
			CallConstants.Result toneResult = tone.play(TonePlayer.Tone.RBT, mImpl.getAudio().getCurrentSpeaker(), mImpl.getConfig());
			if(toneResult != CallConstants.Result.SUCCESSFUL) {
				LogUtil.info(Tag, "failed to play tone.");
				mImpl.getNotifier().notifyError(toneResult);
				result = toneResult;
			}
		}
		
		LogUtil.trace(Tag, "changeSpeaker <<");
		return result;
	}

	
	@Override
	public void onIceCompleted(CallConstants.MediaType type,
							   CallConstants.Result reason,
							   SFAudioEngine.IceComponentType comp_id,
							   SFAudioEngine.IceCandidateType cand_type,
							   String rel_ip_str,
							   int     rel_port) {
		LogUtil.trace(Tag, "onIceCompleted ("
				 + type.name() + ", "
				 + reason.name() + ", "
				 + comp_id.name() + ", "
				 + cand_type.name() + ", "
				 + rel_ip_str + ", "
				 + rel_port + ")");		
		
		// An RTCP result only updates the remote RTCP address and port in the audio call info. Any
		// other component replaces mIceInfo, inherited from StateHandler, with the full result.
		if(comp_id == SFAudioEngine.IceComponentType.SFAE_ICE_COMP_TYPE_RTCP) {
			CallControllerImpl.AudioCallInfo audio = mImpl.getAudioCallInfo();
			audio.setRemoteRtcpAddress(rel_ip_str);
			audio.setRemoteRtcpPort(rel_port);
		} else {
			mIceInfo = new StateHandler.IceCompleteInfo( type,	 
											reason,
											comp_id,
											cand_type,
											rel_ip_str,
											rel_port);
		}
	}
}
