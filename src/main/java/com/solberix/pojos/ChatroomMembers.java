package com.solberix.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * One member of a chatroom as the chat site lists them (read with Gson): name and avatar address.
 */
public class ChatroomMembers {
   @SerializedName("name")
   private String name = "";
   /** Null when the member has no avatar. */
   @SerializedName("avatar")
   private String avatarUrl;

   public String getName() {
      return this.name;
   }

   public String getAvatarUrl() {
      return this.avatarUrl;
   }
}
