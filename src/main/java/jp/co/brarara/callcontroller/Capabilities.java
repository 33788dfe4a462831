package jp.co.brarara.callcontroller;

import android.util.Base64;

import java.util.Random;

import jp.co.brarara.supree.SupreeEmbedded;

/**
 * Class to generate supported codec list for SDP.
 */
class Capabilities {

    // codec type
    private static final int TYPE_CODEC_G711 = 1;
    /**
     * Opus is 0 so that the range check 0..2 in getMediaCapability covers all three types; a new
     * type outside that range is silently ignored there.
     */
    private static final int TYPE_CODEC_OPUS = 0;
    private static final int TYPE_CODEC_G729 = 2;

    /** Log tag */
    private static final String Tag = "Capabilities";

    /** Bandwidth parameter(b) of QVGA */
    private static final int VideoBandwidthQvga = 1100;

    /** Bandwidth parameter(b) of VGA */
    private static final int VideoBandwidthVga = 1100;

    /** Bandwidth parameter(b) for Narrow Band (QVGA) */
    private static final int VideoBandwidthQvgaNb = 200;

    /** Min Port number */
    private static final int MinPortNumber = 0;

    /** Max Port number */
    private static final int MaxPortNumber = 65535;

    /** Video transmission frame rate of QVGA */
    private static final int VideoFrameRate = 15;

    /** Video Bitrate of QVGA */
    private static final int VideoBitrateQvga = 384;

    /** Video Bitrate of Narrow Band(QVGA) */
    private static final int VideoBitrateQvgaNb = 120;

    /** Video Bitrate of VGA */
    private static final int VideoBitrateVga = 600;

    /**
     * This equals the QVGA bitrate (384), so the "narrow band" limit used by the bitrate and
     * bandwidth getters is any bandwidth from 1 to 384.
     */
    private static final int NallowBand = VideoBitrateQvga;

    /** Generate a random number to generate dynamic media port. */
    private static final Random mRandomizer = new Random();

    /** SIP over UDP port number */
    private static final int SipUdpPort = 5060;

    /** SIP over TLS port number */
    private static final int SipTlsPort = 5061;

    // MPEG-4 format parameter for QVGA
    private static final String Mp4vQvgaParam = "profile-level-id=3; " +
            "config=000001B003000001B50900000100000001200086C4003E85020F0A21";
    // MPEG-4 format parameter for VGA
    private static final String Mp4vVgaParam = "profile-level-id=4; " +
            "config=000001b004000001b50900000100000001200086c4003e8a021e0a21";
    /**
     * Format parameter attached only to the PCMU-WB encoding.
     */
    private static final String PcmuWbParam = "mode-set=4";

    private static final String ProfileLevelPrefix = "profile-level-id=";
    private static final String ProfileLevelIdQvga = "3";
    private static final String ProfileLevelIdVga = "4";


    // Audio codecs

    // Opus
    private static final SupreeEmbedded.EncodingInfo Opus = new SupreeEmbedded.EncodingInfo(1, "OPUS", -1, 48000,
            0, null, null, 0, 0);

    // G.729
    // No format parameters are set for G729
    private static final SupreeEmbedded.EncodingInfo G729 = new SupreeEmbedded.EncodingInfo(1, "G729", 18, 8000,
            0, null, null, 0, 0);

    // G.711mu (PCMU)
    /*
     * Narrowband speech using the PCM mu-law audio coding algorithm (ITU-T G.711),
     * sampled at 8,000 samples per second.
     */
    private static final SupreeEmbedded.EncodingInfo Pcmu = new SupreeEmbedded.EncodingInfo(1, "PCMU", 0, 8000,
            0, null, null, 20, 0);

    // Wide Band
    private static final SupreeEmbedded.EncodingInfo PcmuWb = new SupreeEmbedded.EncodingInfo(1, "PCMU-WB", -1, 16000, 0,
            null, PcmuWbParam, 0, 0);

    // ************** FALLBACK LISTS ********************
    // AUDIO
    /**
     *  Audio encoding fallback lists.
     */
    private static final SupreeEmbedded.EncodingInfo[] audioFallbackList_G711 = new SupreeEmbedded.EncodingInfo[] {PcmuWb, Pcmu};
    private static final SupreeEmbedded.EncodingInfo[] audioFallbackList_G729_G711 = new SupreeEmbedded.EncodingInfo[] {G729, PcmuWb, Pcmu};
    /**
     * The order here puts PCMU ahead of PCMU-WB, unlike the other lists; it has no user in the
     * shown code.
     */
    private static final SupreeEmbedded.EncodingInfo[] audioFallbackList_Opus_G729_G711 = new SupreeEmbedded.EncodingInfo[] {Opus, G729, Pcmu, PcmuWb};
    private static final SupreeEmbedded.EncodingInfo[] audioFallbackList_G729 = new SupreeEmbedded.EncodingInfo[] {
            G729
    };
    private static final SupreeEmbedded.EncodingInfo[] audioFallbackList_Opus = new SupreeEmbedded.EncodingInfo[] {
            Opus
    };

    // VIDEO
    // VGA
    private static final SupreeEmbedded.EncodingInfo Mp4vVga = new SupreeEmbedded.EncodingInfo(2, "MP4V-ES", -1, 90000, 2000,
            null, Mp4vVgaParam, 0, VideoFrameRate);

    // QVGA
    private static final SupreeEmbedded.EncodingInfo Mp4vQvga = new SupreeEmbedded.EncodingInfo(2, "MP4V-ES", -1, 90000, 2000,
            null, Mp4vQvgaParam, 0, VideoFrameRate);

    // QVGA NB
    private static final SupreeEmbedded.EncodingInfo Mp4vQvgaNb = new SupreeEmbedded.EncodingInfo(2, "MP4V-ES", -1, 90000, NallowBand,
            null, Mp4vQvgaParam, 0, VideoFrameRate);

    /**
     * Create MediaCapabilities.<br>
     *
     * @param config configuration information.
     * @param state license status.
     * @param includeQvgaOnly true if the device supports QVGA only.
     * @param transportType media transport.
     * @param cryptoType media crypt type.
     * @return MediaCapabilities.
     */
    static SupreeEmbedded.MediaCapabilities getMediaCapability (
            Configurations config,
            CallConstants.LicenseState state,
            boolean includeQvgaOnly,
            CallConstants.MediaTransport transportType,
            CallConstants.MediaCrypto cryptoType
    ) {
        // Stays null unless one of the branches below builds a capability.
        SupreeEmbedded.MediaCapabilities capability = null;
        LogUtil.trace("Capabilities", "getMediaCapability");
        LogUtil.trace("Capabilities", state.toString());
        boolean autoCodec = config.getBoolean(CallSettingsProvider.Key.IsAutoCodec);
        int typeCodec = config.getInt((CallSettingsProvider.Key.typeCodec));
        LogUtil.trace("Capabilitiesauto mode ", "" + autoCodec);
        // Type 0 (Opus) is logged as "G729", since the label only separates G711 from everything
        // else.
        LogUtil.trace("Capabilitiestype codec ", "" + typeCodec + " " + (typeCodec == TYPE_CODEC_G711 ? "G711" : "G729"));

        switch (state) {
            case BOUGHT:
            case IN_TRIAL:
                if (autoCodec) {
                    if (includeQvgaOnly) {
                        capability = createQvgaFullFreeCapability(transportType, cryptoType);
                    } else {
                        capability = createVideolessFreeCapability(transportType, cryptoType);
                    }
                } else {
                    // Out-of-range codec types leave capability null, so callers must handle a
                    // null result in the bought and trial states.
                    if (typeCodec >= TYPE_CODEC_OPUS
                            && typeCodec <= TYPE_CODEC_G729) {
                        // Because this branch calls createCapabilityWithType, a manual codec
                        // choice never offers video, while auto mode may.
                        capability = createCapabilityWithType(transportType, cryptoType, typeCodec);
                    }
                }
                break;

            case TRIAL_EXPIRED:
                // After the trial expires the same codec choice still builds a full capability;
                // the license state alone does not limit the codec list here.
                capability = createCapability(transportType, cryptoType, autoCodec, typeCodec);
                break;

            // Any other license state returns null.
            default:
                break;
        }
        return capability;
    }

    private static String decode(String s) {
        String ret = "";
        // Null, empty or whitespace-only input returns an empty string, as does input that fails
        // to decode.
        if (s != null && !s.trim().isEmpty()) {
            try {
                // The decoded bytes are turned into text with the platform default charset.
                byte[] base64decodedBytes = Base64.decode(s.getBytes(), Base64.DEFAULT);
                ret = new String(base64decodedBytes);
            } catch (Exception e) {}
        }
        return ret;
    }

    /**
     * Check offerd media information whether supported or not.<br>
     * @param info Encoding informatioin.
     * @param isQuarterQuality true if the device supports QVGA only
     * @return true:Supported, false:Not supported.
     */
    static boolean onOfferedMedia(SupreeEmbedded.EncodingInfo info, boolean isQuarterQuality) {
        LogUtil.trace("Capabilities", "onOfferedMedia");

        // not supported unless a valid "profile-level-id" is found
        Boolean ret = false;

        // reduce max framerate if it exceeds 15
        if (info.frameRate > VideoFrameRate) {
            LogUtil.trace("Capabilities", "Edit info.frameRate " + info.frameRate + " to " + VideoFrameRate);
            // This rewrites the caller's EncodingInfo in place, so the lowered frame rate stays
            // with that object after this method returns, whether the offer is accepted or not.
            info.frameRate = VideoFrameRate;
        }

        // check "profile-level-id", and reject if not supported.
        String profileLevelId = getProfileLevelId(info.formatParam);
        // A null or empty id leaves ret false, so a video offer without a usable profile-level-id
        // is always unsupported.
        if (profileLevelId != null && !profileLevelId.isEmpty()) {
            if (ProfileLevelIdQvga.equals(profileLevelId)) {
                ret = true;

            } else if (ProfileLevelIdVga.equals(profileLevelId)) {
                // A level 4 (VGA) offer is accepted only when the device is not limited to QVGA;
                // level 3 (QVGA) is accepted either way.
                if (isQuarterQuality) {
                    // reject VGA offer if quality is quarter
                    LogUtil.trace("Capabilities", "This Device is only support QVGA");
                    ret = false;
                } else {
                    ret = true;
                }

            } else {
                LogUtil.error("Capabilities", "profile-level-id=" + profileLevelId + " is unsupported");
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Get value of "profile-level-id" of MPEG4 FMTP. (3 or 4)
     * @param formatParam format parameter
     * @return value of "profile-level-id", otherwise "null".
     */
    private static String getProfileLevelId(String formatParam) {
        String profileLevelId = null;
        if (formatParam == null || formatParam.isEmpty()) {
            LogUtil.error("Capabilities", "invalid formatParam");
        } else if (!formatParam.startsWith ( ProfileLevelPrefix )) {
            LogUtil.error("Capabilities", "invalid profile level prefix");
        } else {
            final int startIndex = ProfileLevelPrefix.length();
            final int endIndex   = startIndex + 1;

            // Only the single character after the prefix is taken, so "profile-level-id=34" reads
            // as "3"; a string equal to the prefix alone makes substring throw
            // StringIndexOutOfBoundsException.
            profileLevelId = formatParam.substring(startIndex, endIndex);
        }

        return profileLevelId;
    }

    /**
     * Whether audio can be used.
     * @param state license status.
     * @return true : Can be used, false : Can not be used
     */
    static boolean isAudioAvailable(CallConstants.LicenseState state) {
        LogUtil.trace("Capabilities", "isAudioAvailable");
        boolean ret = false;

        switch (state) {
            case BOUGHT:
            case IN_TRIAL:
                // Audio is available only for bought and in-trial licenses; expired and any other
                // state return false.
                ret = true;
                break;

            case TRIAL_EXPIRED:
            default:
                ret = false;
                break;
        }

        return ret;
    }

        /**
         * Get maximum bit rate (kbps) for video.
         * @param videoDefinition video definition.
         * @return bitrate. -1 is invalid.
         */
    public static int getVideoBitrate(CallConstants.VideoResolution videoDefinition, int bandwidth, int framerateFlag) {
        LogUtil.trace("Capabilities", "getVideoBitrate");
        int bitrate = -1;

        // bandWidth = 0 is undefined, thus fall through to look at current resolution
        if (bandwidth > 0 && bandwidth <= NallowBand) {
            bitrate = VideoBitrateQvgaNb;
        } else {
            switch (videoDefinition) {
                case VGA:
                    bitrate = VideoBitrateVga;
                    break;

                case QVGA:
                    bitrate = VideoBitrateQvga;
                    break;

                default:
                    break;
            }
        }
        return bitrate;
    }

    /**
     * Get bandwidth(b) for video.
     * @param videoDefinition video definition.
     * @param framerateFlag not used.
     * @param isNGN whether the network is NGN.
     * @return bandwidth. -1 is invalid, 0 when not set.
     */
    public static int getVideoBandwidth(CallConstants.VideoResolution videoDefinition, int bandwidth, int framerateFlag, boolean isNGN) {
        LogUtil.trace("Capabilities", "getVideoBandwidth");
        int band = -1;

        // bandwidth of 0 is undefined, and bandwidth is only set for NGN
        if (bandwidth > 0 && isNGN) {
            if (bandwidth <= NallowBand) {
                band = VideoBandwidthQvgaNb;
            } else {
                switch (videoDefinition) {
                    case VGA:
                        band = VideoBandwidthVga;
                        break;

                    case QVGA:
                        band = VideoBandwidthQvga;
                        break;

                    default:
                        break;
                }
            }
        } else {
            band = 0;
        }

        return band;
    }


    /**
     * Generating a port number for video.
     * @return a port number for video.
     */
    public static int generateDynamicMediaPort() {
        LogUtil.trace("Capabilities", "generateDynamicMediaPort");
        final int min = 24576;
        final int gap = 8191;

        // nextInt(8191) yields 0..8190, so the base is 24576..32766 and doubling gives even ports
        // 49152..65532; RTP uses the even port and RTCP can take the odd one above it, which stays
        // within 65535.
        return ( min + mRandomizer.nextInt(gap) ) * 2; // 49152 - 65532 (even)
    }

    /**
     * Returns the port number for SIP over UDP.
     * @return SIP over UDP port number.
     */
    public static int getSipUdpPort() {
        LogUtil.trace("Capabilities", "getSipUdpPort");
        return SipUdpPort;
    }

    /**
     * Returns the port number for SIP over TLS.
     * @return SIP over TLS port number
     */
    public static int getSipTlsPort() {
        LogUtil.trace("Capabilities", "getSipTlsPort");
        return SipTlsPort;
    }

    /**
     * Returns the maximum number of port number.
     * @return Maximum number of port number.
     */
    public static int getMaxPortNumber() {
        LogUtil.trace("Capabilities", "getMaxPortNumber");
        return MaxPortNumber;
    }

    /**
     * Returns the minimum number of port number.
     * @return Minimum number of port number.
     */
    public static int getMinPortNumber() {
        LogUtil.trace("Capabilities", "getMinPortNumber");
        return MinPortNumber;
    }

    /**
     * Create capability.
     * @param mediaTransport SRTP or NONE.
     * @return MediaCapabilities.
     */
    private static final SupreeEmbedded.MediaCapabilities createFullFreeCapability(
            CallConstants.MediaTransport mediaTransport,
            CallConstants.MediaCrypto mcu) {
        LogUtil.trace("Capabilities", "createFullFreeCapability");
        SupreeEmbedded.MediaCryptoInfo[] list;

        int transport = convertSupreeMediaTransport(mediaTransport);
        // Transport 1 means SRTP; only then is the requested crypto suite offered, otherwise the
        // null-auth suite is offered.
        boolean isSupreeSrtpTransport = (transport == 1);

        if (isSupreeSrtpTransport) {
            list = createMediaCryptoList(mcu);
        } else {
            list = createMediaCryptoList(CallConstants.MediaCrypto.AES_CM_128_NULL_AUTH);
        }

        return new SupreeEmbedded.MediaCapabilities(
                new SupreeEmbedded.AudioEncodingSet[]{
                        // g729 -> PCMU-WB -> PCMU
                        new SupreeEmbedded.AudioEncodingSet(transport, new SupreeEmbedded.EncodingInfo[]{G729, PcmuWb, Pcmu}, list),
                        // PCMU-WB -> PCMU
                        new SupreeEmbedded.AudioEncodingSet(transport, new SupreeEmbedded.EncodingInfo[]{PcmuWb, Pcmu}, list),
                        // PCMU
                        new SupreeEmbedded.AudioEncodingSet(transport, new SupreeEmbedded.EncodingInfo[]{Pcmu}, list)
                },
                null,
                new SupreeEmbedded.AudioVideoEncodingSet[]{
                        new SupreeEmbedded.AudioVideoEncodingSet(transport,
                                new SupreeEmbedded.EncodingInfo[]{G729, PcmuWb, Pcmu},
                                list, 0, new SupreeEmbedded.EncodingInfo[]{
                                Mp4vVga },
                                createMediaCryptoList(CallConstants.MediaCrypto.AES_CM_128_NULL_AUTH) ),
                        new SupreeEmbedded.AudioVideoEncodingSet(transport,
                                new SupreeEmbedded.EncodingInfo[]{G729, PcmuWb, Pcmu},
                                list, 0, new SupreeEmbedded.EncodingInfo[]{
                                Mp4vQvga },
                                createMediaCryptoList(CallConstants.MediaCrypto.AES_CM_128_NULL_AUTH) ),
                        new SupreeEmbedded.AudioVideoEncodingSet(transport,
                                new SupreeEmbedded.EncodingInfo[]{G729, PcmuWb, Pcmu},
                                list, 0, new SupreeEmbedded.EncodingInfo[]{
                                Mp4vQvgaNb },
                                createMediaCryptoList(CallConstants.MediaCrypto.AES_CM_128_NULL_AUTH) )
                }
        );
    }

    /**
     * Create qvga capability.
     * @param mediaTransport SRTP or NONE.
     * @return MediaCapabilities.
     */
    private static final SupreeEmbedded.MediaCapabilities createQvgaFullFreeCapability(
            CallConstants.MediaTransport mediaTransport,
            CallConstants.MediaCrypto mcu) {
        SupreeEmbedded.MediaCryptoInfo[] list;

        LogUtil.trace("Capabilities", "createQvgaFullFreeCapability");

        int transport = convertSupreeMediaTransport(mediaTransport);
        boolean isSupreeSrtpTransport = (transport == 1);

        if (isSupreeSrtpTransport) {
            list = createMediaCryptoList(mcu);
        } else {
            list = createMediaCryptoList(CallConstants.MediaCrypto.AES_CM_128_NULL_AUTH);
        }

        return new SupreeEmbedded.MediaCapabilities(
                new SupreeEmbedded.AudioEncodingSet[]{
                        // PCMU-WB -> PCMU
                        new SupreeEmbedded.AudioEncodingSet(transport,
                                new SupreeEmbedded.EncodingInfo[]{PcmuWb,Pcmu},
                                list),
                        // PCMU
                        new SupreeEmbedded.AudioEncodingSet(transport, new SupreeEmbedded.EncodingInfo[]{Pcmu}, list)
                },
                null,
                new SupreeEmbedded.AudioVideoEncodingSet[]{
                        new SupreeEmbedded.AudioVideoEncodingSet(transport,
                                new SupreeEmbedded.EncodingInfo[]{PcmuWb, Pcmu},
                                list, 0,
                                new SupreeEmbedded.EncodingInfo[]{Mp4vQvga},
                                createMediaCryptoList(CallConstants.MediaCrypto.AES_CM_128_NULL_AUTH)
                        ), // PCMU-WB / PCMU - Mp4vQvga
                        new SupreeEmbedded.AudioVideoEncodingSet(transport,
                                new SupreeEmbedded.EncodingInfo[]{PcmuWb, Pcmu},
                                list, 0,
                                new SupreeEmbedded.EncodingInfo[]{Mp4vQvgaNb},
                                createMediaCryptoList(CallConstants.MediaCrypto.AES_CM_128_NULL_AUTH)
                        )
                }
        );
    }

    /**
     * Create capability.
     * @param mediaTransport SRTP or NONE.
     * @return MediaCapabilities.
     */
    private static final SupreeEmbedded.MediaCapabilities createVideolessFreeCapability(
            CallConstants.MediaTransport mediaTransport,
            CallConstants.MediaCrypto mcu) {
        LogUtil.trace("Capabilities", "createVideolessFreeCapability");
        SupreeEmbedded.MediaCryptoInfo[] list;

        int transport = convertSupreeMediaTransport(mediaTransport);
        boolean isSupreeSrtpTransport = (transport == 1);

        if (isSupreeSrtpTransport) {
            list = createMediaCryptoList(mcu);
        } else {
            list = createMediaCryptoList(CallConstants.MediaCrypto.AES_CM_128_NULL_AUTH);
        }

        return new SupreeEmbedded.MediaCapabilities(
                new SupreeEmbedded.AudioEncodingSet[]{
                        // OPUS -> G729 -> PCMU-WB -> PCMU
                        new SupreeEmbedded.AudioEncodingSet(transport,
                                new SupreeEmbedded.EncodingInfo[]{Opus, G729, PcmuWb, Pcmu},
                                list), // Opus/G729/PCMU-WB/PCMU
                        // G729 -> PCMU-WB -> PCMU
                        new SupreeEmbedded.AudioEncodingSet(transport,
                                new SupreeEmbedded.EncodingInfo[]{G729, PcmuWb, Pcmu},
                                list), // G729/PCMU-WB/PCMU
                        // PCMU-WB -> PCMU
                        new SupreeEmbedded.AudioEncodingSet(transport,
                                new SupreeEmbedded.EncodingInfo[]{PcmuWb, Pcmu},
                                list), // PCMU-WB/PCMU
                        // PCMU
                        new SupreeEmbedded.AudioEncodingSet(transport,
                                new SupreeEmbedded.EncodingInfo[]{Pcmu},
                                list) // PCMU
                },
                null,
                null // No video
        );
    }

    /**
     * Create limited capability.
     * @param mediaTransport SRTP or NONE.
     * @return MediaCapabilities.
     */
    private static final SupreeEmbedded.MediaCapabilities
        createLimitedCapability(CallConstants.MediaTransport mediaTransport,
                                CallConstants.MediaCrypto mcu) {
        LogUtil.trace("Capabilities", "createLimitedCapability");
        SupreeEmbedded.MediaCryptoInfo[] list;

        int transport = convertSupreeMediaTransport(mediaTransport);
        boolean isSupreeSrtpTransport = (transport == 1);

        if (isSupreeSrtpTransport) {
            list = createMediaCryptoList(mcu);
        } else {
            list = createMediaCryptoList(CallConstants.MediaCrypto.AES_CM_128_NULL_AUTH);
        }

        return new SupreeEmbedded.MediaCapabilities(
                new SupreeEmbedded.AudioEncodingSet[]{
                        // G.729
                        new SupreeEmbedded.AudioEncodingSet(transport,
                                audioFallbackList_G729,
                                list), // G.729
                        // G.729 - NONE
                        new SupreeEmbedded.AudioEncodingSet(0,
                                audioFallbackList_G729,
                                list) // G.729
                },
                null,
                null
        );
    }

    /**
     * Create capability with auto mode or specified only one codec.
     * When the mode is auto, codec is sort like this:
     * - G729
     * - G711
     * @param mediaTransport SRTP or NONE
     * @param cryptoType media crypt type
     * @param modeAuto whether the codec is selected automatically
     * @param typeCodec codec type
     * @return MediaCapabilities
     */
    private static final SupreeEmbedded.MediaCapabilities createCapability(
            CallConstants.MediaTransport mediaTransport, CallConstants.MediaCrypto cryptoType, boolean modeAuto, int typeCodec) {
        LogUtil.trace("Capabilities", "createCapability");
        SupreeEmbedded.MediaCryptoInfo[] list;

        int transport = convertSupreeMediaTransport(mediaTransport);
        boolean isSupreeSrtpTransport = (transport == 1);

        if (isSupreeSrtpTransport) {
            list = createMediaCryptoList(cryptoType);
        } else {
            list = createMediaCryptoList(CallConstants.MediaCrypto.AES_CM_128_NULL_AUTH);
        }

        // The crypto list built above is not used; each branch builds its own list from the same
        // arguments.
        return modeAuto ? createCapabilityWithModeAuto(mediaTransport, cryptoType)
                : createCapabilityWithType(mediaTransport, cryptoType, typeCodec);
    }

    /**
     * Create capability.
     * @param mediaTransport SRTP or NONE.
     * @return MediaCapabilities.
     */
    private static final SupreeEmbedded.MediaCapabilities createCapabilityWithModeAuto(
            CallConstants.MediaTransport mediaTransport,
            CallConstants.MediaCrypto mcu) {
        LogUtil.trace("Capabilities", "createCapabilityWithModeAuto");
        SupreeEmbedded.MediaCryptoInfo[] list;

        int transport = convertSupreeMediaTransport(mediaTransport);
        boolean isSupreeSrtpTransport = (transport == 1);

        if (isSupreeSrtpTransport) {
            list = createMediaCryptoList(mcu);
        } else {
            list = createMediaCryptoList(CallConstants.MediaCrypto.AES_CM_128_NULL_AUTH);
        }

        return new SupreeEmbedded.MediaCapabilities(
                new SupreeEmbedded.AudioEncodingSet[]{
                        // g729 -> PCMU-WB -> PCMU
                        new SupreeEmbedded.AudioEncodingSet(transport,
                                audioFallbackList_G729_G711,
                                list), // g729/PCMU-WB/PCMU
                        // PCMU-wb -> PCMU
                        new SupreeEmbedded.AudioEncodingSet(transport,
                                audioFallbackList_G711,
                                list), // PCMU-WB/PCMU
                        // PCMU
                        new SupreeEmbedded.AudioEncodingSet(transport,
                                new SupreeEmbedded.EncodingInfo[]{Pcmu},
                                list) // PCMU
                },
                null,
                new SupreeEmbedded.AudioVideoEncodingSet[]{
                        new SupreeEmbedded.AudioVideoEncodingSet(transport,
                                audioFallbackList_G729_G711,
                                list, 0,
                                new SupreeEmbedded.EncodingInfo[]{Mp4vVga},
                                createMediaCryptoList(CallConstants.MediaCrypto.AES_CM_128_NULL_AUTH)
                        ),
                        new SupreeEmbedded.AudioVideoEncodingSet(transport,
                                audioFallbackList_G729_G711,
                                list, 0,
                                new SupreeEmbedded.EncodingInfo[]{Mp4vQvga},
                                createMediaCryptoList(CallConstants.MediaCrypto.AES_CM_128_NULL_AUTH)
                        ),
                        new SupreeEmbedded.AudioVideoEncodingSet(transport,
                                audioFallbackList_G729_G711,
                                list, 0,
                                new SupreeEmbedded.EncodingInfo[]{Mp4vQvgaNb},
                                createMediaCryptoList(CallConstants.MediaCrypto.AES_CM_128_NULL_AUTH)
                        )
                }
        );
    }

    /**
     * Create capability.
     * @param mediaTransport SRTP or NONE.
     * @param typeCodec with this codec type.
     * @return MediaCapabilities.
     */
    private static final SupreeEmbedded.MediaCapabilities createCapabilityWithType(
            CallConstants.MediaTransport mediaTransport,
            CallConstants.MediaCrypto mcu,
            int typeCodec) {
        LogUtil.trace("Capabilities", "createCapabilityWithType");
        SupreeEmbedded.MediaCryptoInfo[] list;

        int transport = convertSupreeMediaTransport(mediaTransport);
        boolean isSupreeSrtpTransport = (transport == 1);

        if (isSupreeSrtpTransport) {
            list = createMediaCryptoList(mcu);
        } else {
            list = createMediaCryptoList(CallConstants.MediaCrypto.AES_CM_128_NULL_AUTH);
        }

        SupreeEmbedded.EncodingInfo[] audioFallBack;
        switch (typeCodec) {
            case TYPE_CODEC_G729:
                audioFallBack = audioFallbackList_G729;
                break;

            case TYPE_CODEC_OPUS:
                audioFallBack = audioFallbackList_Opus;
                break;

            case TYPE_CODEC_G711:
            // Any unknown type, not just G711, falls back to the PCMU-WB and PCMU list.
            default:
                audioFallBack = audioFallbackList_G711;
                break;
        }
        return new SupreeEmbedded.MediaCapabilities(
                new SupreeEmbedded.AudioEncodingSet[]{
                        // with codec type
                        new SupreeEmbedded.AudioEncodingSet(transport,
                                audioFallBack,
                                list),
                        // PCMU
                        new SupreeEmbedded.AudioEncodingSet(transport,
                                new SupreeEmbedded.EncodingInfo[]{Pcmu},
                                list) // PCMU
                }, 
                null, null);
    }

    /**
     * create MediaCryptoInfo list.
     * @param mediaCrypto media Crypt type.
     * @return MediaCryptoInfo.
     */
    private static SupreeEmbedded.MediaCryptoInfo[] createMediaCryptoList(CallConstants.MediaCrypto mediaCrypto) {
        LogUtil.trace("Capabilities", "createMediaCryptoList");
        int cryptoType;

        SupreeEmbedded.MediaCryptoInfo info;
        SupreeEmbedded.MediaCryptoInfo[] list;

        switch (mediaCrypto) {
            case AES_CM_128_HMAC_SHA1_32:
                cryptoType = 0;
                break;

            case AES_CM_128_HMAC_SHA1_80:
                cryptoType = 1;
                break;

            case AES_CM_128_NULL_AUTH:
            default:
                // Unknown crypto types map to the null-auth suite, numbered 2 for SupreeEmbedded.
                cryptoType = 2;
                break;
        }

        // Every list holds exactly one entry, keyed with the inline method.
        info = new SupreeEmbedded.MediaCryptoInfo(cryptoType, null, CRYPTO_KEY_METHOD , null, null);

        list = new SupreeEmbedded.MediaCryptoInfo[1];
        list[0] = info;
        return list;
    }

    /** Inline mode. */
    public static final String CRYPTO_KEY_METHOD = "inline";

    /**
     * Convert MediaTransport to media transport for Supree.
     * @param mediaTransport MediaTransport
     * @return media transport for Supree.
     */
    private static int convertSupreeMediaTransport(CallConstants.MediaTransport mediaTransport) {
        // Any value other than SRTP maps to 0, so only SRTP turns on the crypto suite the caller
        // chose.
        int mediaTransportForSuprfmtSdp = 0; // 0 = MediaTransportTypeNone
        switch (mediaTransport) {
            case SRTP:
                mediaTransportForSuprfmtSdp = 1; // 1 = MediaTransportTypeSrtp
                break;
            case RTP:
            default:
                break;
        }
        return mediaTransportForSuprfmtSdp;
    }
}
