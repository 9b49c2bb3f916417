/*
 * Binds a list of SdkCategoryOption to list rows, showing each category's name, a per-category
 * count taken from CheckDao, and the selected row as activated. Counts are cached in tagCounts.
 * refreshCounts fills them once during construction and again on every notifyDataSetChanged, so
 * setSelectedPosition, which calls notifyDataSetChanged, also re-queries every count. getView
 * reuses rows through a CategoryViewHolder kept in the view's tag and rebinds the name only when
 * the row's category object changes. The count text and whether a row is enabled both depend on
 * AppState.session.mode.
 */
package app.main.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import log.Logger
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.vo.SdkCategoryOption
import app.printer.config.AppState
import app.dao.CheckDao

/**
 * 类目
 */
class CategoryAdapter(context: Context, productBrands: List<SdkCategoryOption>?) :
    BaseAdapter() {
    /** The main screen's categories (AppState.categoryOptions). */
    constructor(context: Context) : this(context, AppState.categoryOptions)

    /**
     * May be null as passed in, but refreshCounts dereferences it with !! during construction, so
     * a null list throws before the adapter is usable.
     */
    private val tags: List<SdkCategoryOption>?
    private val inflater: LayoutInflater
    /**
     * Read once at construction, so every count query made by this adapter uses the user logged in
     * at that moment.
     */
    private val userUid = AppState.loginUser.userId
    /**
     * Passed unchanged as an argument to every CheckDao count query.
     */
    private val specialCategoryUid = -9995L
    /**
     * Maps categoryUid to its count and is replaced by a new map on each refresh. Duplicate
     * categoryUids in the list share one entry.
     */
    private var tagCounts: HashMap<Long, Int> = HashMap()
    /**
     * -1 matches no position, so no row is activated until a selection is set.
     */
    private var selectedPosition = -1

    /**
     * inflater and tags must be assigned before refreshCounts runs, because it reads tags.
     */
    init {
        this.inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        tags = productBrands
        refreshCounts()
    }

    // 刷新所有标签的数量
    private fun refreshCounts() {
        val tagCount = tags!!.size
        tagCounts = HashMap<Long, Int>(tagCount)
        for (sdkProductTag in tags) {
            // Runs one DAO query per category on the calling thread, so a refresh costs one query
            // for each category.
            loadCount(sdkProductTag.categoryUid)
        }
    }

    // 计算并更新单个标签的数量
    private fun loadCount(brandUid: Long): Long {
        // The Long result is narrowed with toInt for the cache, and the full Long is returned.
        val l1 = CheckDao.getInstance().count(brandUid, userUid, specialCategoryUid, 2)
        tagCounts[brandUid] = l1.toInt()
        return l1
    }

    /**
     * Counts are recomputed before the base class asks the list to redraw, so redrawn rows read
     * fresh values from tagCounts.
     */
    override fun notifyDataSetChanged() {
        refreshCounts()
        super.notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return tags?.size ?: 0
    }

    /**
     * Throws for a position outside the list.
     */
    override fun getItem(position: Int): Any {
        return tags!![position]
    }

    /**
     * Uses the position as the ID, so IDs follow position, not category.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun setSelectedPosition(selectedPosition: Int) {
        // Setting the same position again skips the refresh. For example, calling this with 2
        // twice triggers only one notifyDataSetChanged and one round of count queries.
        if (this.selectedPosition != selectedPosition) {
            this.selectedPosition = selectedPosition
            notifyDataSetChanged()
        }
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        var view = convertView
        if(view == null) {
            view = inflater.inflate(
                R.layout.adapter_main_ctg,
                parent,
                false
            )
        }

        // A freshly inflated view has no holder yet, so one is created here. It is stored back
        // into the tag before returning.
        val holder = (view?.tag as? CategoryViewHolder) ?: CategoryViewHolder(view!!)

        val tag = tags!![position]


        // Uses an identity check (!==), so a different object with the same data still rebinds the
        // name.
        if (holder.getBoundTag() == null || holder.getBoundTag() !== tag) {
            holder.bind(tag)
        }

        val isSelected = position == selectedPosition
        // Must be set on every call, because recycled views keep the activated state of their
        // previous row.
        view.isActivated = isSelected

        val categoryUid = tag.categoryUid
        val count = tagCounts[categoryUid]

        Logger.debug("categoryUid = $categoryUid, count = $count")
        // A missing or zero count hides the badge. For example, a count of 0 sets the view to
        // GONE.
        if (count != null && count != 0) {
            val productCount = AppState.productCounts[categoryUid]
            // In mode 3 the text is "count/productCount" when a product count exists. For example,
            // 4 and 10 give "4/10", and 4 with no product count gives "4".
            if (AppState.session.mode == 3) {
                "$count${if (productCount != null) "/$productCount" else ""}"
            } else {
                count.toString() + ""
            }.also { holder.getCountView().text = it }

            holder.getCountView().visibility = View.VISIBLE
        } else {
            holder.getCountView().visibility = View.GONE
        }

        // In mode 3 only the row whose categoryUid is -998 is disabled. Other modes enable every
        // row, which also resets recycled views.
        if (AppState.session.mode == 3) {
            view.isEnabled = categoryUid != -998L
        } else {
            view.isEnabled = true
        }
        view.tag = holder
        return view
    }

    // 每个列表项的ViewHolder
    inner class CategoryViewHolder(private val itemView: View) {
        private val nameView: TextView
        private val hasSubIcon: ImageView
        private val countView: TextView
        private var boundTag: SdkCategoryOption? = null

        /**
         * Looks up the child views once for each inflated row, not on every getView call.
         */
        init {
            hasSubIcon = itemView.findViewById(R.id.has_sub_ctg_iv)
            nameView = itemView.findViewById(R.id.name_tv)
            countView = itemView.findViewById(R.id.num_tv)
        }

        fun bind(productTag: SdkCategoryOption) {
            nameView.text = productTag.name
            boundTag = productTag

            // INVISIBLE hides the sub-category icon but keeps its layout space.
            hasSubIcon.visibility = View.INVISIBLE
        }

        fun getBoundTag(): SdkCategoryOption? {
            return boundTag
        }

        fun getCountView(): TextView {
            return countView
        }

    }
}
