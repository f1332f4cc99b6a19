/*
 * Binds GameCommentData items into comment rows: avatar through Glide, name, time, text, like
 * state, like and reply counts, and a preview box listing up to three replies with a footer giving
 * the total reply count. onCreateViewHolder inflates item_comment, and onBindViewHolder fills the
 * row and rebuilds the preview children on every bind because holders are recycled. The like icon
 * and each preview line use private listener classes. These listeners look up items[position] when
 * tapped and pass it to the nullable callback fields. The row and the reply icon use
 * ItemLongClickListener instead.
 */
package app.collection.ui

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base.adapter.ItemListUpdater
import app.util.dpToPx as dip2f
import com.jaldevex.install.data.GameCommentData
import com.bumptech.glide.Glide
import com.suixininstall.tool.R
import unnamed.ItemLongClickListener
import kotlin.jvm.internal.Ref

@SuppressLint("SetTextI18n")
internal class CommentAdapter(context: Context) : ItemListUpdater<GameCommentData>(context) {

    /**
     * Base spacing unit that the other spacings derive from: if it is 8, the indent is 24, the
     * preview top padding is 12 and each reply line has 4 above and below its text.
     */
    private val smallSpacing = context.dip2f(4f).toInt()
    private val indentSpacing = smallSpacing * 3
    private val endMargin = context.dip2f(15f).toInt()
    /**
     * Colours are read once at construction: highlightColor marks reply author names and the
     * footer, and replyColor is the body colour of each preview line.
     */
    private val highlightColor = context.resources.getColor(R.color.colorPrimary)
    private val replyColor = context.resources.getColor(R.color.light_orange)

    @JvmField var onItemClick: ((comment: GameCommentData, position: Int) -> Unit)? = null
    @JvmField var onUserClick: ((comment: GameCommentData, position: Int) -> Unit)? = null
    /**
     * The listeners below call these with ?., so leaving them null makes the like icon and preview
     * lines do nothing. The reply callback gets the parent comment first and the tapped reply
     * second.
     */
    var onReplyClick: ((item: GameCommentData, comment: GameCommentData) -> Unit)? = null
    var onLikeClick: ((comment: GameCommentData, likeView: ImageView) -> Unit)? = null

    class CommentViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val avatarView: ImageView = v.findViewById(R.id.iv_avatar)
        val nameView: TextView = v.findViewById(R.id.tv_name)
        val timeView: TextView = v.findViewById(R.id.tv_time)
        val contentView: TextView = v.findViewById(R.id.tv_content)
        val likeCountView: TextView = v.findViewById(R.id.tv_like_count)
        val likeView: ImageView = v.findViewById(R.id.iv_like)
        val replyCountView: TextView = v.findViewById(R.id.tv_reply_count)
        val replyView: ImageView = v.findViewById(R.id.iv_reply)
        val replyPreview: LinearLayout = v.findViewById(R.id.ll_reply_preview)
    }

    override fun getItemCount() = items.size

    /**
     * The id comes from the comment id's hashCode, so the same comment keeps the same item id
     * across rebinds.
     */
    override fun getItemId(position: Int) = items[position].id.hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_comment, parent, false)
        return CommentViewHolder(itemView)
    }

    private class ReplyClickListener(
        private val comment: GameCommentData,
        holder: CommentViewHolder,
        private val replyCounter: Ref.IntRef,
        private val adapter: CommentAdapter,
        private val position: Int
    ) : View.OnClickListener {
        override fun onClick(p0: View?) {
            // Reads the parent comment from the adapter at click time, while this.comment is the
            // reply the line was built from.
            val comment = adapter.items[position]
            adapter.onReplyClick?.invoke(comment, this.comment)
        }
    }

    private class LikeClickListener(
        private val holder: CommentViewHolder,
        private val adapter: CommentAdapter,
        private val position: Int
    ) : View.OnClickListener {
        override fun onClick(p0: View?) {
            val comment = adapter.items[position]
            adapter.onLikeClick?.invoke(comment, holder.likeView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates CommentViewHolder.
        holder as CommentViewHolder
        Glide.with(holder.avatarView).load(items[position].avatar).into(holder.avatarView)
        holder.nameView.text = items[position].userName
        holder.timeView.text = items[position].addTime
        holder.contentView.text = items[position].comment
        holder.likeView.setImageResource(if (items[position].isLiked) R.mipmap.ic_liked else R.mipmap.ic_like)
        holder.likeCountView.text = items[position].likeCount.toString()
        // A null reply list counts as 0 replies.
        holder.replyCountView.text = (items[position].replyList?.size ?: 0).toString()

        // 更新 replyPreview
        (holder.replyPreview.layoutParams as RelativeLayout.LayoutParams).apply {
            // The cast above requires replyPreview's parent to be a RelativeLayout. Aligning its
            // start with the name view places the preview under the author name rather than under
            // the avatar.
            addRule(RelativeLayout.ALIGN_START, holder.nameView.id)
            marginEnd = endMargin
            topMargin = smallSpacing * 2
            holder.replyPreview.layoutParams = this
        }
        holder.replyPreview.setBackgroundResource(R.drawable.comment_replay_border)
        // A recycled holder still holds the previous comment's reply lines, so they are cleared
        // before any are added.
        holder.replyPreview.removeAllViews()
        if (!items[position].replyList.isNullOrEmpty()) {
            // Top padding is only set when there are replies. With a null or empty list the box
            // keeps its background but gets no children and no footer.
            holder.replyPreview.setPadding(0, (smallSpacing * 1.5).toInt(), 0, 0)
            val replyCounter = Ref.IntRef().apply { element = 0 }
            // 最多预览前 3 条回复
            items[position].replyList!!.forEach {
                // Post-increment gives 0, 1 and 2 on the first three replies, which pass. From the
                // fourth on the value is 3 or more, and return@forEach skips just that element.
                // With 5 replies, three lines are added and the counter ends at 5.
                if (replyCounter.element++ >= 3) {
                    return@forEach
                }
                holder.replyPreview.addView(TextView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply { topMargin = smallSpacing }
                    textSize = 14f
                    setTextColor(replyColor)
                    setPaddingRelative(
                        indentSpacing,
                        smallSpacing / 2,
                        indentSpacing,
                        smallSpacing / 2
                    )
                    // The span runs from 0 to the name's length, so for "Ann: hi" only "Ann" takes
                    // highlightColor and the rest keeps replyColor.
                    text = SpannableString("${it.userName}: ${it.comment}").apply {
                        setSpan(
                            ForegroundColorSpan(highlightColor),
                            0,
                            it.userName.length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE // 不包括结束点的字符
                        )
                    }
                    setOnClickListener(ReplyClickListener(it, holder, replyCounter, this@CommentAdapter, position))
                })
            }
            // The footer is added after the capped loop and shows the full list size, so 5 replies
            // give three preview lines and a footer counting 5.
            holder.replyPreview.addView(
                TextView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = smallSpacing
                        bottomMargin = indentSpacing
                        marginStart = indentSpacing
                    }
                    setTextColor(highlightColor)
                    textSize = 14f
                    text = "查看全部${items[position].replyList!!.size}条回复" + " >"
                }
            )
        }

        // The row and the reply icon get ItemLongClickListener with first arguments 0 and 1. The
        // like icon uses LikeClickListener so that its callback also receives the like ImageView.
        holder.itemView.setOnClickListener(ItemLongClickListener(0, position, this))
        holder.likeView.setOnClickListener(LikeClickListener(holder, this, position))
        holder.replyView.setOnClickListener(ItemLongClickListener(1, position, this))
    }

}
