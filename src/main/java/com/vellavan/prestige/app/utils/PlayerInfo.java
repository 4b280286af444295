/*
 * Describes a player and is passed between components as a Parcelable. It holds the seat, display
 * name, avatar source and whether the seat is a human or a bot, plus an avatar bitmap set at
 * runtime.
 */
package com.vellavan.prestige.app.utils;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.vellavan.prestige.app.R;
import com.vellavan.prestige.model.enums.Player;

public class PlayerInfo implements Parcelable {
    Player id;
    String name;
    String avatarUrl;
    int avatarDrawable;
    PLAYER_TYPE type;
    transient Bitmap avatar;

    public static final Parcelable.Creator<PlayerInfo> CREATOR
            = new Parcelable.Creator<PlayerInfo>() {
        public PlayerInfo createFromParcel(Parcel in) {
            // Reads the fields in the order writeToParcel writes them. The enums travel as
            // ordinals, so both sides need the same enum order. A rebuilt object has no avatar
            // drawable and no bitmap.
            return new PlayerInfo(Player.values()[in.readInt()], in.readString(), in.readString(), PLAYER_TYPE.values()[in.readInt()]);
        }

        public PlayerInfo[] newArray(int size) {
            return new PlayerInfo[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // id and type must be non-null, since ordinal() is called on them; avatarDrawable and
        // avatar are not written.
        dest.writeInt(id.ordinal());
        dest.writeString(name);
        dest.writeString(avatarUrl);
        dest.writeInt(type.ordinal());
    }

    public enum PLAYER_TYPE {
        HUMAN, BOT
    }

    public PlayerInfo(Player id, String name, String avatarUrl, PLAYER_TYPE type) {
        this.id = id;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.type = type;
    }

    public PlayerInfo(Player id, String name, int avatarDrawable, PLAYER_TYPE type) {
        this.id = id;
        this.name = name;
        this.avatarDrawable = avatarDrawable;
        this.type = type;
    }

    public Player getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        // A URL takes precedence. Otherwise the drawable id is turned into a URI, using a
        // placeholder drawable when none was set (0).
        return avatarUrl != null ? avatarUrl : Utils.getUriFromDrawable(avatarDrawable != 0 ? avatarDrawable : R.drawable.ic_contact_picture_holo_light);
    }

    public PLAYER_TYPE getType() {
        return type;
    }

    public Bitmap getAvatar() {
        return avatar;
    }


    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }

    public int getAvatarDrawable() { return avatarDrawable; }
}
