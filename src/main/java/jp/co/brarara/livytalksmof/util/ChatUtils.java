package jp.co.brarara.livytalksmof.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.brarara.core.component.ClickPreventableTextView;
import jp.co.brarara.core.component.ClickableImageSpan;
import jp.co.brarara.core.component.ClickableMovementMethod;
import jp.co.brarara.core.component.CustomQuoteSpan;
import jp.co.brarara.core.http.FileDownloadManager;
import jp.co.brarara.core.util.DateUtil;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.core.util.Util;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.MessageServiceType;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Member;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;
import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.chat.constant.FileType;
import jp.co.brarara.livytalksmof.chat.listener.OnClickFileView;
import jp.co.brarara.livytalksmof.config.AppDefinition;
import jp.co.brarara.livytalksmof.history.UserCacheManager;

/**
 * Common chat utility class.
 */
public class ChatUtils {
	private static final String TAG = ChatUtils.class.getSimpleName();

	private static final String NEW_LINE = "\n";

	private static final String SPACE = " ";

	private static final String SLASH_SYMBOL = "/";

	private static final String OPEN_BRACKET_SYMBOL = "<";

	private static final String CLOSE_BRACKET_SYMBOL = ">";

	private static final String QUOTE_TAG_START = OPEN_BRACKET_SYMBOL
			+ "Quote" + CLOSE_BRACKET_SYMBOL;

	private static final String QUOTE_TAG_END = OPEN_BRACKET_SYMBOL + SLASH_SYMBOL + "Quote" + CLOSE_BRACKET_SYMBOL;

	private static final String REPLY_TAG_START = OPEN_BRACKET_SYMBOL
			+ "Reply" + CLOSE_BRACKET_SYMBOL;

	private static final String REPLY_TAG_END = OPEN_BRACKET_SYMBOL + SLASH_SYMBOL + "Reply" + CLOSE_BRACKET_SYMBOL;

	private static final String QUOTE_TAG = "Quote";

	private static final String REPLY_TAG = "Reply";

	private static final String MENTION_TAG = "To";

	private static final String MENTION_TAG_START = OPEN_BRACKET_SYMBOL
			+ MENTION_TAG + CLOSE_BRACKET_SYMBOL;

	private static final String MENTION_TAG_END = OPEN_BRACKET_SYMBOL + SLASH_SYMBOL + MENTION_TAG + CLOSE_BRACKET_SYMBOL;

	private static final String ID_ATTRIBUTE = "id=";

	private static final String TIME_ATTRIBUTE = "time=";

	private static final String FILE_TAG_START = OPEN_BRACKET_SYMBOL + "File" + CLOSE_BRACKET_SYMBOL;

	private static final String FILE_TAG_END = OPEN_BRACKET_SYMBOL + SLASH_SYMBOL + "File" + CLOSE_BRACKET_SYMBOL;

	private static final String FILE_TAG = "File";

	private static final String PREVIEW_ATTRIBUTE = "preview=";

	private static final String URL_ATTRIBUTE = "url=";

	/**
	 * Groups: 2 is the name with extension but without the trailing "(size)", 3 the base name, 5
	 * the copy number digits, 6 the extension from the first dot after the base name. E.g.
	 * "a_copy2.pdf (3 KB)" gives group 2 "a_copy2.pdf ".
	 */
	private static final String FILE_NAME_REGEX = "(((.*?)(_copy(\\d+))?(\\..*))\\(.*?\\))";

	/**
	 * Group 1 captures a double-quoted value, but also the whole quoted text including quotes, or
	 * an unquoted run up to the next space; callers read group 1 only, so quoted values keep their
	 * quote characters.
	 */
	private static final String ATTRIBUTE_REGEX_PATTERN = "(\\s*(\"(.*?)\"|'(.*?)'|([^ ]*))|(\\s+|\\z))";

	/**
	 * Formatted with the same tag name twice; groups are 1 the whole start tag, 2 its attributes,
	 * 3 the content, 4 the end tag. Lazy matching means a nested tag of the same name ends at the
	 * first close tag.
	 */
	private static final String TAG_REGEX_PATTERN = "(" + OPEN_BRACKET_SYMBOL + "%1$s(.*?)"
			+ CLOSE_BRACKET_SYMBOL + ")" + "(.*?)" + "(" + OPEN_BRACKET_SYMBOL
			+ SLASH_SYMBOL + "%2$s"
			+ CLOSE_BRACKET_SYMBOL + ")";

	/**
	 * Copy user info.
	 * @param users
	 * @return
	 */
	public static ArrayList<Contact> copyUserInfo(ArrayList<Member> users) {
		// A null list throws; a null element yields an empty Contact rather than being skipped.
		ArrayList<Contact> newList = new ArrayList<>();
		for (Member user : users) {
			newList.add(ChatUtils.copyUserInfo(user));
		}
		return newList;
	}

	/**
	 * Copy user info.
	 * @param user
	 * @return
	 */
	public static Contact copyUserInfo(Member user) {
		// Never returns null; a null member gives an empty Contact with default fields.
		Contact ct = new Contact();
		if (user != null) {
			ct.setId(user.getId());
			ct.setUsername(user.getUserName());
			ct.setFullName(user.getName());
			ct.setFullPhoneticName(user.getPhoneticName());
			ct.setOrganizationId(user.getOrganizationId());
			ct.setOrganizationName(user.getOrganizationName());
			ct.setDepartmentName(user.getDepartmentName());
			ct.setAvatarUrl(user.getAvatarUrl());
			ct.setNumber(user.getPhoneNumber());
			ct.setOwnerUser(user.isOwnerUser());
			ct.setLocalUser(user.isLocalUser());

			ct.setEnablePublicChat(user.isEnablePublicChat());
			ct.setEnablePublicCall(user.isEnablePublicCall());

			//Accept type.
			Contact.AcceptType acceptType;

			// Any accepted state other than accepted or reject, including ones added later, maps
			// to not_accepted.
			switch (user.getAccepted()) {
				case accepted:
					acceptType = Contact.AcceptType.accepted;
					break;
				case reject:
					acceptType = Contact.AcceptType.reject;
					break;
				case not_accepted:
				default:
					acceptType = Contact.AcceptType.not_accepted;
					break;
			}
			ct.setAccepted(acceptType);
		}
		return ct;
	}

	/**
	 * Format chat time.
	 * @param context
	 * @param strTime
	 * @return
	 */
	public static String formatChatShortTime(Context context, String strTime) {
		String retval = "";
		try {
			// Parsed as an int, so a time string beyond the int range or non-numeric throws and
			// the method returns an empty string. -1 means no time and also gives an empty string.
			long t = Integer.valueOf(strTime);
			if (t != -1) {
				Calendar calendar = DateUtil.convertDateServerToLocal(t);
				retval = DateUtil.formatDate(context.getString(R.string.short_time_chat_format), calendar.getTime(), Locale.getDefault());
			}
		} catch (Exception e) {
			LogUtils.error(TAG, e.toString());
		}
		return retval;
	}

	/**
	 * Format chat time.
	 * @param context
	 * @param strTime
	 * @return
	 */
	public static String formatChatTime(Context context, String strTime) {
		String retval = "";
		try {
			// Same parsing rules as formatChatShortTime, but with the quote-message format.
			long t = Integer.valueOf(strTime);
			if (t != -1) {
				Calendar calendar = DateUtil.convertDateServerToLocal(t);
				retval = DateUtil.formatDate(context.getString(R.string.time_chat_quote_message_format), calendar.getTime(), Locale.getDefault());
			}
		} catch (Exception e) {
			LogUtils.error(TAG, e.toString());
		}
		return retval;
	}

	/**
	 * Get attached file name.
	 * @param message
	 * @return
	 */
	public static String getAttachedFileName(Message message) {
		// Prefers the extra body as the name when present. Result has the form "name (size)",
		// which FILE_NAME_REGEX later splits back apart.
		String fileName = TextUtils.isEmpty(message.getBodyExtra()) ? message.getBody() : message.getBodyExtra();
		return fileName + " (" + jp.co.brarara.core.util.FileUtils.getFileSizeAsString(message.getImage().getSize()) + ")";
	}

	/**
	 * Generate quote text.
	 * @param context
	 * @param memberList
	 * @param message
	 * @return
	 */
	public static String makeQuoteText(Context context, ArrayList<Contact> memberList, Message message) {
		if (message == null) {
			return "";
		}

		StringBuilder strBuilder = new StringBuilder();

		// The two branches produce different formats; only the tag format is understood by
		// detectBlockQuote.
		if (AppDefinition.CHAT_QUOTE_MESSAGE_USE_UGLY_STYLE) {
			//E.g. >一件のリプライ 8:43＼n"今日はミーティングが横浜だったので"＼n
			strBuilder.append(CLOSE_BRACKET_SYMBOL);

			//Sender's name.
			strBuilder.append(getMemberName(memberList, message.getSenderId()));

			//Space
			strBuilder.append(SPACE);

			//Time
			strBuilder.append(ChatUtils.formatChatTime(context, message.getCreatedTime()));

			//New line
			strBuilder.append(NEW_LINE);

			//Open quotation marks
			strBuilder.append("\"");

			//Body
			strBuilder.append(message.getBody());

			//Close quotation marks
			strBuilder.append("\"");

			//New line
			strBuilder.append(NEW_LINE);

			return  strBuilder.toString();

		} else {
			//E.g. <Quote id=d45d498 time=1506061168><To>v2CR5dd30dc479181421</To>一件のリプライ<File preview=... url=...>JPEGSchema.pdf (319.14 KB)</File></Quote>＼n

			//Open quote tag start.
			strBuilder.append(OPEN_BRACKET_SYMBOL);

			//Quote tag.
			strBuilder.append(QUOTE_TAG);

			//Space
			strBuilder.append(SPACE);

			//Attribute: id
			strBuilder.append(ID_ATTRIBUTE);

			//Sender's id
			strBuilder.append(message.getSenderId());

			//Space
			strBuilder.append(SPACE);

			//Attribute: time
			strBuilder.append(TIME_ATTRIBUTE);

			//Time
			strBuilder.append(message.getCreatedTime());

			//Close quote tag start.
			strBuilder.append(CLOSE_BRACKET_SYMBOL);

			// The tag order here, Reply then To then body then File, must match what
			// detectBlockQuote parses.
			if (!TextUtils.isEmpty(message.getReplyUserId())) {
				//Open reply tag start.
				strBuilder.append(REPLY_TAG_START);

				//Reply user id.
				strBuilder.append(message.getReplyUserId());

				//Open reply tag end.
				strBuilder.append(REPLY_TAG_END);
			}

			if (message.getListUserMentioned() != null && !message.getListUserMentioned().isEmpty()) {
				//Open mention tag start.
				strBuilder.append(MENTION_TAG_START);

				//Mentioned users, comma separated.
				String userNames = Arrays.toString(message.getListUserMentioned().toArray());
				userNames = userNames.replace("[", "");
				userNames = userNames.replace("]", "");
				strBuilder.append(userNames);

				//Open mention tag end.
				strBuilder.append(MENTION_TAG_END);
			}

			//Body
			strBuilder.append(message.getBody());

			// Assumes a FILE message always has an image object; a null image throws here.
			if (message.getMessageType() == MessageServiceType.FILE) {
				//Open file tag start.
				strBuilder.append(OPEN_BRACKET_SYMBOL);

				//File tag.
				strBuilder.append(FILE_TAG);

				//Space
				strBuilder.append(SPACE);

				//Attribute: preview
				strBuilder.append(PREVIEW_ATTRIBUTE);

				//Preview url
				strBuilder.append(message.getImage().getThumbnailUrl());

				//Space
				strBuilder.append(SPACE);

				//Attribute: url
				strBuilder.append(URL_ATTRIBUTE);

				//File url
				strBuilder.append(message.getImage().getPath());

				//Close file tag start.
				strBuilder.append(CLOSE_BRACKET_SYMBOL);

				//File name.
				strBuilder.append(getAttachedFileName(message));

				//Open file tag end.
				strBuilder.append(FILE_TAG_END);
			}

			//Open quote tag end.
			strBuilder.append(QUOTE_TAG_END);

			//New line.
			strBuilder.append(NEW_LINE);

			return  strBuilder.toString();
		}
	}

	/**
	 * Format the span styles for displaying a quote message.
	 * @param context
	 * @param textView
	 * @param memberList
	 * @param listener
	 */
	public static void detectBlockQuote(Context context, TextView textView, ArrayList<Contact> memberList, OnClickFileView listener) {
		if (context == null) {
			LogUtils.error(TAG, "Context is null.");
			return;
		}
		if (textView == null) {
			LogUtils.error(TAG, "Text view is null.");
			return;
		}
		// Empty text is left unchanged and no movement method is set.
		if (TextUtils.isEmpty(textView.getText())) {
			return;
		}

		//Get the input text and convert to ssString.
		CharSequence spanStr = textView.getText();
		SpannableStringBuilder ssBuilder = new SpannableStringBuilder(spanStr);

		//Analyze quote tag.
		//E.g. <Quote id=d45d498 time=1506061168>About fix minor bugs in shared memories screen.</Quote>
		//E.g. <Quote id=d45d498 time=1506061168><To>v2CR5dd30dc479181421</To>一件のリプライ<File preview=... url=...>JPEGSchema.pdf (319.14 KB)</File></Quote>＼n
		//E.g. <Quote id=d45d498 time=1506061168><File preview=... url=...>JPEGSchema.pdf (319.14 KB)</File></Quote>＼n
		Pattern quoteTagPattern = getTagRegexPattern(QUOTE_TAG);
		// Every pass rewrites ssBuilder, so the matcher is rebuilt from the new string after each
		// quote; the rewritten quote no longer holds its tags, so the loop ends once all quotes
		// are consumed.
		Matcher quoteTagMatcher =  quoteTagPattern.matcher(ssBuilder.toString());
		while (quoteTagMatcher.find()) {
			//Format quote section.
			parseQuoteTag(context, quoteTagMatcher, ssBuilder,memberList);

			//Analyze inside quote tag.
			String insideQuoteTag = quoteTagMatcher.group(3);

			//Parse reply section.
			parseReplyTag(context, ssBuilder, insideQuoteTag, memberList);

			//Parse mention section.
			parseMentionTag(context, ssBuilder, insideQuoteTag, memberList);

			//Parse attached file.
			parseAttachedFileTag(context, textView, ssBuilder, insideQuoteTag, listener);

			//Update target string to ssString.
			quoteTagMatcher = quoteTagPattern.matcher(ssBuilder.toString());
		}
		textView.setText(ssBuilder);
	}

	/**
	 * Analyze quote tag.
	 * E.g. <Quote id=d45d498 time=1506061168>About fix minor bugs in shared memories screen.</Quote>
	 * @param context
	 * @param quoteTagMatcher
	 * @param ssBuilder
	 * @param memberList
	 */
	private static void parseQuoteTag(Context context, Matcher quoteTagMatcher, SpannableStringBuilder ssBuilder, ArrayList<Contact> memberList) {
		//Analyze quote tag.
		String quoteTagStart = quoteTagMatcher.group(1);
		// Attributes keep their leading space, e.g. " id=d45d498 time=1506061168".
		String quoteTagAttribute = quoteTagMatcher.group(2);
		String quoteTagEnd = quoteTagMatcher.group(4);

		//Get user id.
		Pattern userPattern = getAttributeRegexPattern(ID_ATTRIBUTE);
		Matcher userMatcher = userPattern.matcher(quoteTagAttribute);

		//Get time.
		Pattern timePattern = getAttributeRegexPattern(TIME_ATTRIBUTE);
		Matcher timeMatcher = timePattern.matcher(quoteTagAttribute);

		//Create description: senderName time
		String description = "";
		if (userMatcher.find()) {
			String userId = userMatcher.group(1);
			description += getMemberName(memberList, userId);
		}
		// Time is shown only when the attribute has a value; an unreadable time adds just the two
		// spaces.
		if (timeMatcher.find() && !TextUtils.isEmpty(timeMatcher.group(1))) {
			description += "  " + ChatUtils.formatChatShortTime(context, timeMatcher.group(1));
		}

		//Get start/end positions for quote section.
		int startQuotePos = ssBuilder.toString().indexOf(quoteTagStart);
		int startQuoteOffset = String.valueOf(quoteTagStart).length();
		int endQuotePos = ssBuilder.toString().indexOf(quoteTagEnd, startQuotePos + startQuoteOffset);
		int endQuoteOffset = String.valueOf(quoteTagEnd).length();

		//Apply style to quote section.
		ssBuilder.setSpan(generateQuoteSpan(context), startQuotePos + startQuoteOffset, endQuotePos + endQuoteOffset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		//Replace the close quote must be run in advance.
		//because if the open quote is replaced first, the close quote offset will be changed.
		ssBuilder.replace(endQuotePos, endQuotePos + endQuoteOffset, NEW_LINE);

		//Replace the open quote.
		ssBuilder.replace(startQuotePos, startQuotePos + startQuoteOffset, description + NEW_LINE);

		//Apply font size for time text.
		ssBuilder.setSpan(generateSmallSizeSpan(context), startQuotePos, startQuotePos + String.valueOf(description).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Analyze reply tag.
	 * E.g. <Quote id=d45d498 time=1506061168><Reply>v2CR5dd30dc479181421</Reply>一件のリプライ<File preview=... url=...>JPEGSchema.pdf (319.14 KB)</File></Quote>＼n
	 * @param context
	 * @param ssBuilder
	 * @param insideQuoteTag
	 * @param memberList
	 */
	private static void parseReplyTag(Context context, SpannableStringBuilder ssBuilder, String insideQuoteTag, ArrayList<Contact> memberList) {
		Pattern replyPattern = getTagRegexPattern(REPLY_TAG);
		Matcher replyMatcher = replyPattern.matcher(insideQuoteTag);
		// Only the first Reply tag in a quote is turned into text.
		if (replyMatcher.find()) {
			String userId = replyMatcher.group(3);

			//Reply to {1}
			String replyFormat = context.getResources().getString(R.string.re_format);
			String replyTo = replyFormat + getMemberName(memberList, userId);

			//Get start/end positions for reply section.
			int startReplyPos = ssBuilder.toString().indexOf(replyMatcher.group(0));
			int endReplyOffset = String.valueOf(replyMatcher.group(0)).length();

			//Apply style to reply section.
			ssBuilder.setSpan(generateBoldSpan(), startReplyPos, startReplyPos + endReplyOffset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			//Replace the reply.
			ssBuilder.replace(startReplyPos, startReplyPos + endReplyOffset, replyTo + NEW_LINE);
		}
	}

	/**
	 * Analyze mention tag.
	 * E.g. <Quote id=d45d498 time=1506061168><To>v2CR5dd30dc479181421</To>一件のリプライ<File preview=... url=...>JPEGSchema.pdf (319.14 KB)</File></Quote>＼n
	 * @param context
	 * @param ssBuilder
	 * @param insideQuoteTag
	 * @param memberList
	 */
	private static void parseMentionTag(Context context, SpannableStringBuilder ssBuilder, String insideQuoteTag, ArrayList<Contact> memberList) {
		Pattern mentionPattern = getTagRegexPattern(MENTION_TAG);
		Matcher mentionMatcher = mentionPattern.matcher(insideQuoteTag);
		if (mentionMatcher.find()) {
			String mentionIds = mentionMatcher.group(3); //E.g. xxx, yyy

			ArrayList<String> listId = new ArrayList<>();
			// split on a comma with optional spaces around it; a single id gives a one-element
			// list, so the list is never empty here.
			listId.addAll(Arrays.asList(mentionIds.split("\\s*,\\s*")));

			//To:{1}
			String mentionFormat = context.getResources().getString(R.string.to_format);
			String mentionTo = mentionFormat;

			if (!listId.isEmpty()) {
				// Ids that no source resolves are dropped, so the names can be fewer than the ids.
				String userList = ContactUtils.concatenateFullName(ChatUtils.getChatMemberContactList(memberList, listId));
				mentionTo += userList;
			}

			//Get start/end positions for mention section.
			int startMentionPos = ssBuilder.toString().indexOf(mentionMatcher.group(0));
			int endMentionOffset = String.valueOf(mentionMatcher.group(0)).length();

			//Apply style to mention section.
			ssBuilder.setSpan(generateBoldSpan(), startMentionPos, startMentionPos + endMentionOffset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			//Replace the mention.
			ssBuilder.replace(startMentionPos, startMentionPos + endMentionOffset, mentionTo + NEW_LINE);
		}
	}

	//E.g. v2CR5dd30dc479181421
	private static String getMemberName(ArrayList<Contact> memberList, String id) {
		// Returns an empty string for an empty id or unknown member; memberList must not be null.
		// Lookup relies on Contact.equals matching on the id passed as second constructor
		// argument.
		if (!TextUtils.isEmpty(id)) {
			Contact temp = new Contact("", id,"");
			int idx = memberList.indexOf(temp);
			if (idx != -1) {
				Contact ct = memberList.get(idx);
				if (ct != null) {
					return ct.getFullName();
				}
			}
		}
		return "";
	}

	/**
	 * Analyze attached file tag.
	 * E.g. <Quote id=d45d498 time=1506061168><File preview=... url=...>JPEGSchema.pdf (319.14 KB)</File></Quote>＼n
	 * @param context
	 * @param ssBuilder
	 * @param insideQuoteTag
	 * @param listener
	 */
	private static void parseAttachedFileTag(final Context context, final TextView textView, SpannableStringBuilder ssBuilder, String insideQuoteTag, final OnClickFileView listener) {
		MovementMethod movementMethod = textView.getMovementMethod();
		// Sets ClickableMovementMethod unless the current method is a ClickableImageSpan, which a
		// MovementMethod normally is not, so it is replaced on nearly every call; without a
		// clickable movement method the file span gets no taps.
		if ((movementMethod == null) || !(movementMethod instanceof ClickableImageSpan)) {
			textView.setMovementMethod(ClickableMovementMethod.getInstance());
		}

		Pattern attachedFilePattern = getTagRegexPattern(FILE_TAG);
		Matcher attachedFileMatcher = attachedFilePattern.matcher(insideQuoteTag);
		if (attachedFileMatcher.find()) {
			//Analyze file tag.
			String fileTagStart = attachedFileMatcher.group(1);
			String fileTagAttribute = attachedFileMatcher.group(2);
			final String fileTagContent = attachedFileMatcher.group(3);
			String fileTagEnd = attachedFileMatcher.group(4);

			//Get preview url attribute.
			Pattern previewUrlPattern = getAttributeRegexPattern(PREVIEW_ATTRIBUTE);
			Matcher previewUrlMatcher = previewUrlPattern.matcher(fileTagAttribute);
			final String previewUrl;
			if (previewUrlMatcher.find()) {
				previewUrl = previewUrlMatcher.group(1);
			} else {
				previewUrl = "";
			}

			//Get file url attribute.
			Pattern fileUrlPattern = getAttributeRegexPattern(URL_ATTRIBUTE);
			Matcher fileUrlMatcher = fileUrlPattern.matcher(fileTagAttribute);
			final String fileUrl;
			if (fileUrlMatcher.find()) {
				fileUrl = fileUrlMatcher.group(1);
			} else {
				fileUrl = "";
			}

			//Get file name. (Filename)(_copy1)(.ext)(size)
			Pattern fileNamePattern = Pattern.compile(FILE_NAME_REGEX, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			Matcher fileNameMatcher = fileNamePattern.matcher(fileTagContent);
			final String displayFileName;
			if (fileNameMatcher.find()) {
				//Without filesize
				displayFileName = fileNameMatcher.group(2);
			} else {
				displayFileName = "";
			}

			//Get start/end positions for file tag start.
			int startFileTagPos = ssBuilder.toString().indexOf(fileTagStart);
			int startFileTagOffset = String.valueOf(fileTagStart).length();

			//Get start/end positions for file tag end.
			int endFileTagPos = ssBuilder.toString().indexOf(fileTagEnd, startFileTagPos + startFileTagOffset);
			int endFileTagOffset = String.valueOf(fileTagEnd).length();

			//Replace the end tag must be run first.
			ssBuilder.replace(endFileTagPos, endFileTagPos + endFileTagOffset, "");

			//Replace the start tag.
			ssBuilder.replace(startFileTagPos, startFileTagPos + startFileTagOffset, "\n\n  ");

			//Apply style to file section.
			final ClickableImageSpan clickableImageSpan = generateFileSpan(context, textView,listener, displayFileName, fileUrl, previewUrl);

			//Get the index where to insert the image span.
			int indexOfImage = ssBuilder.toString().indexOf(fileTagContent, startFileTagPos) - 2;
			int indexOfName = ssBuilder.toString().indexOf(fileTagContent, startFileTagPos);

			ssBuilder.setSpan(clickableImageSpan, indexOfImage, indexOfName, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			if (!TextUtils.isEmpty(previewUrl)) {
				int width = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_normal_width);
				int height = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_normal_height);

				//Download the thumbnail image so that it can be displayed
				final String finalPreviewUrl = previewUrl;
				final String finalFileUrl = fileUrl;
				FileDownloadManager.getInstance().loadAvatar(new FileDownloadManager.OnLoadFile<Bitmap>() {
					@Override
					public void onLoadFile(String filePath, Bitmap data) {
						// The callback may fire for other downloads, so only the matching preview
						// URL is handled.
						if (!finalPreviewUrl.equals(filePath)) {
							return;
						}

						if (data != null) {
							//Replace the placeholder span with one showing the loaded thumbnail.
							ClickableImageSpan loadedImageSpan = ChatUtils.generateFileSpan(context, textView, listener, displayFileName, finalFileUrl, finalPreviewUrl);
							// The view text may have changed since this span was set; if the old
							// span is gone, start is -1 and nothing new is set, but the old span
							// is still removed.
							SpannableStringBuilder ssb = new SpannableStringBuilder(textView.getText());
							int start = ssb.getSpanStart(clickableImageSpan);
							int end = ssb.getSpanEnd(clickableImageSpan);
							if ((start >= 0) && (end >= 0)) {
								ssb.setSpan(loadedImageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							ssb.removeSpan(clickableImageSpan);

							//Update the view.
							textView.setText(ssb);
						}
					}

					@Override
					public void onLoadFileProgress(int current) {

					}

					@Override
					public void onLoadFileFailed(String filePath, FileDownloadManager.ErrorCode errorCode) {

					}
				}, previewUrl, width, height);
			}
		}
	}

	/**
	 * Generate quote span.
	 * @param context
	 * @return
	 */
	private static CustomQuoteSpan generateQuoteSpan(Context context) {
		int bgColor = Util.getColor(context, android.R.color.transparent);
		int stripeColor = Util.getColor(context, R.color.default_bg);
		// Width and gap are raw pixel values, not scaled to the screen density.
		int stripeWidth = 5;
		int gap = 30;

		return new CustomQuoteSpan(bgColor, stripeColor, stripeWidth, gap);
	}

	/**
	 * Generate small size span.
	 * @param context
	 * @return
	 */
	private static AbsoluteSizeSpan generateSmallSizeSpan(Context context) {
		int textSize = context.getResources().getDimensionPixelSize(R.dimen.font_size_tiny);
		// false means textSize is already in pixels, not dip.
		return new AbsoluteSizeSpan(textSize, false);
	}

	/**
	 * Generate bold span.
	 * @return
	 */
	private static StyleSpan generateBoldSpan() {
		return new StyleSpan(Typeface.BOLD);
	}

	/**
	 * Generate file span.
	 * @param context
	 * @param textView
	 * @param listener
	 * @param displayFileName
	 * @param fileUrl
	 * @param previewUrl
	 * @return
	 */
	private static ClickableImageSpan generateFileSpan(final Context context, final TextView textView, final OnClickFileView listener, final String displayFileName, final String fileUrl, final String previewUrl) {
		//Get thumbnail bitmap
		Bitmap thumbnail = FileDownloadManager.getInstance().getCacheBitmap(previewUrl);
		Drawable d;
		if (thumbnail != null) {
			d = new BitmapDrawable(textView.getResources(), thumbnail);
		} else {
			d = Util.getDrawable(context, R.drawable.ic_attachment);
		}

		int width = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_normal_width);
		int height = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_normal_height);
		d.setBounds(0, 0, width, height);

		//Create clickable image.
		ClickableImageSpan clickableImageSpan = new ClickableImageSpan(d, width, height) {
			@Override
			public void onClick(View view) {
				if (view instanceof ClickPreventableTextView) {
					// The view can tell the span to ignore this click; otherwise it blocks the
					// view's own next click so one tap is not handled twice.
					if ( ((ClickPreventableTextView)view).ignoreSpannableClick() ) return;
					((ClickPreventableTextView)view).preventNextClick();
				}

				//Call the callback function in order to notify to the activity.
				if (listener != null) {
					// A preview URL is what marks the attachment as an image rather than a file.
					boolean isPhoto = !TextUtils.isEmpty(previewUrl);
					FileType fileType = isPhoto ? FileType.IMAGE : FileType.FILE;
					//Notify about the event.
					listener.onClickFileView(fileType, displayFileName, "", fileUrl);
				}
			}
		};
		return clickableImageSpan;
	}

	/**
	 * Get regular expression pattern for a tag.
	 * @param tagName
	 * @return
	 */
	private static Pattern getTagRegexPattern(String tagName) {
		// tagName is inserted without quoting, so it must contain no regex metacharacters.
		String pattern = String.format(TAG_REGEX_PATTERN, tagName, tagName);
		return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	}

	/**
	 * Get regular expression pattern for a tag attribute.
	 * @param attributeName
	 * @return
	 */
	private static Pattern getAttributeRegexPattern(String attributeName) {
		String pattern = attributeName + ATTRIBUTE_REGEX_PATTERN;
		return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	}

	/**
	 * Getting the members of chat.
	 * @param listMember
	 * @param listId
	 * @return
	 */
	public static ArrayList<Contact> getChatMemberContactList(ArrayList<Contact> listMember , ArrayList<String> listId) {
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		// Order follows listId; unresolved ids are skipped, so the result may be shorter.
		for(String id:listId) {
			Contact contact = getChatMemberContact(listMember,id);
			if(contact != null)
				contacts.add(contact);
		}

		return contacts;
	}

	/**
	 * Getting chat member.
	 * @param contactId
	 * @return
	 */
	public static Contact getChatMemberContact(ArrayList<Contact> listMember, String contactId) {
		// Lookup order is the given list, then the contact controller, then the user cache; null
		// if none has it.
		if (TextUtils.isEmpty(contactId)) {
			return null;
		}

		Contact contact = null;

		//Get member in list.
		if(listMember != null && !listMember.isEmpty()) {
			Contact temp = new Contact("", contactId,"");
			int index = listMember.indexOf(temp);
			if (index != -1) {
				contact = listMember.get(index);
			}
		}

		if(contact == null){
			contact = ContactController.getInstance().getContactById(contactId);
		}

		if(contact == null){
			contact = UserCacheManager.getInstance().get(contactId);
		}

		return contact;
	}
}
