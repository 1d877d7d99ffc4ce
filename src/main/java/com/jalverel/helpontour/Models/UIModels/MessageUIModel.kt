package com.jalverel.helpontour.Models.UIModels

//Model includes a list of links to be displayed for the user.
class MessageUIModel(
    val id:Int,
    val author: String,
    val authorLink: String?,
    val avatarLink: String?,
    val date:String,
    val body:String, //Raw body, not formatted. Used for links.
    var links: List<MessageURL>
) {

    //Represents link data
    //start is the index inside the body
    class MessageURL(
        val url:String,
        val start:Int,
        var length:Int,
        val isMention:Boolean,
        val mentionedUsername:String?,
        val mentionedUserLink:String?
    )
}
