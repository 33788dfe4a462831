package jp.co.brarara.livytalksmof.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.List;
import java.util.Locale;

import jp.co.brarara.core.util.DateUtil;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.AcceptType;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.ChatRoomType;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.RoomChat;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.chat.constant.ChatRoomCommandType;
import jp.co.brarara.livytalksmof.chat.listener.OnChatRoomCommandClickListener;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.main.adapter.EditableListAdapter;
import jp.co.brarara.livytalksmof.util.TimeUtils;
import jp.co.brarara.livytalksmof.util.ViewUtils;

/**
 * Rows of the chat room list: the room's icon, name, last message, time of the last change and
 * unread count. A room the user is invited to but has not joined shows an invitation mark whose
 * tap asks to join. Searching matches the room name and its reading.
 */
public class ChatRoomListAdapter extends EditableListAdapter<RoomChat> {
    private static final String TAG = ChatRoomListAdapter.class.getSimpleName();

    private OnChatRoomCommandClickListener mCommandListener;

    public ChatRoomListAdapter(Context context, List<RoomChat> rooms) {
        super(context, rooms);
    }

    public void setOnChatRoomCommandClickListener(OnChatRoomCommandClickListener listener) {
        mCommandListener = listener;
    }

    private final View.OnClickListener onInvitationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCommandListener != null && v.getTag() instanceof RoomChat) {
                mCommandListener.onChatRoomSelected(ChatRoomCommandType.JOIN_ROOM, (RoomChat) v.getTag());
            }
        }
    };

    @Override
    protected void bindDataToView(int position, View rowView, ViewHolder holder, RoomChat room) {
        ViewUtils.makeViewGone(holder.ivRoundedAvatar);
        ViewUtils.makeViewVisibility(holder.ivCircularAvatar);
        int defaultIcon = room.getChatRoomType() == ChatRoomType.p2p
                ? R.drawable.ic_avatar_male_01 : R.drawable.sp_icn_group;
        holder.ivCircularAvatar.setImageResource(defaultIcon);
        if (!TextUtils.isEmpty(room.getRoomIconUrl())) {
            int size = getContext().getResources().getDimensionPixelSize(R.dimen.avatar_size);
            holder.ivCircularAvatar.loadImage(room.getRoomIconUrl(), size, size);
        }

        String name = room.getName();
        if (AppConfiguration.getInstance().isShownDebugInfo()) {
            name += " (" + room.getId() + ")";
        }
        holder.tvName.setText(name);

        ViewUtils.makeViewVisibility(holder.tvSummary);
        holder.tvSummary.setText(room.getSummary());

        ViewUtils.makeViewVisibility(holder.tvTimeEnd);
        holder.tvTimeEnd.setText(formatTime(room.getUpdatedTime()));

        if (room.getCountUnread() > 0) {
            ViewUtils.makeViewVisibility(holder.tvNews);
            holder.tvNews.setText(String.valueOf(room.getCountUnread()));
        }

        if (room.getAccepted() != AcceptType.accepted && !isEditing()) {
            ViewUtils.makeViewVisibility(holder.tvStatus);
            holder.tvStatus.setText(R.string.chat_room_invited);
            holder.tvStatus.setTag(room);
            holder.tvStatus.setOnClickListener(onInvitationClick);
        } else {
            holder.tvStatus.setOnClickListener(null);
        }
    }

    /**
     * Server times are in seconds; an empty or unreadable time shows nothing.
     */
    private String formatTime(String serverTime) {
        if (TextUtils.isEmpty(serverTime)) {
            return "";
        }
        try {
            return TimeUtils.formatDateTime(DateUtil.convertDateServerToLocal(Long.parseLong(serverTime)));
        } catch (NumberFormatException e) {
            LogUtils.error(TAG, e.toString());
            return "";
        }
    }

    @Override
    protected boolean isTrueFilterCondition(RoomChat room, CharSequence constraint) {
        String keyword = constraint.toString().toLowerCase(Locale.getDefault());
        String name = room.getName() == null ? "" : room.getName().toLowerCase(Locale.getDefault());
        String reading = room.getFuriganaName() == null ? "" : room.getFuriganaName().toLowerCase(Locale.getDefault());
        return name.contains(keyword) || reading.contains(keyword);
    }
}
