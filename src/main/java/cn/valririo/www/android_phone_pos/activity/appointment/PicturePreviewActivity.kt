/*
 * A full-screen image gallery for one product, which arrives as a serialized Product extra
 * together with a starting position. onCreate builds the URL list once, from the first source that
 * has images: the product's own images; otherwise cached product images for its barcode, cover
 * first; otherwise a single SPU image. A ViewPager2 adapter pages through that list, loading each
 * URL into a zoomable PhotoView, and a text indicator shows the current page.
 */
package cn.valririo.www.android_phone_pos.activity.appointment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.mo.Product
import com.github.chrisbanes.photoview.PhotoView
import api.ApiConfig
import cn.valririo.www.util.ImageLoader
import app.dao.ProductImageCache
import app.dao.SpuImageRepo

class PicturePreviewActivity : BaseActivity() {
    /**
     * Filled only in onCreate, before the adapter is attached. The adapter and view holders read
     * it by position.
     */
    private val imageUrls = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picture_preview)

        val product = intent.getSerializableExtra("product") as Product
        val position = intent.getIntExtra("position", 0)
        findViewById<TextView>(R.id.name_tv).text = product.sdkProduct.name
        findViewById<ImageView>(R.id.close_iv).setOnClickListener {
            finish()
        }

        if (product.images != null && product.images.isNotEmpty()) {
            for (image in product.images) {
                imageUrls.add(ApiConfig.imageUrlPrefix + image.imageUrl)
            }
        } else {
            // Holds the cover URL. If several images are flagged as cover, the last one wins.
            var uid: String? = null
            val productImages = ProductImageCache.getInstance()
                .queryImages("barcode=?", arrayOf(product.sdkProduct.barcode))

            // The cover image is shown first
            for (productimage in productImages) {
                if (productimage.isCover == 1) {
                    uid = ApiConfig.imageUrlPrefix + productimage.path
                } else {
                    imageUrls.add(ApiConfig.imageUrlPrefix + productimage.path)
                }
            }
            if (uid != null) {
                // Inserted after the loop so the cover comes first whatever order the query
                // returns.
                imageUrls.add(0, uid)
            }

            // The SPU image is a last resort, used only when the barcode lookup found nothing.
            if (imageUrls.isEmpty()) {
                val spuImage = SpuImageRepo.getInstance()
                    .getSpuImage(product.sdkProduct)

                if (spuImage != null) {
                    imageUrls.add(ApiConfig.imageUrlPrefix + spuImage.path)
                }
            }
        }

        findViewById<ViewPager2>(R.id.vp).adapter = PagerAdapter()
        findViewById<ViewPager2>(R.id.vp).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The count is shown 1-based, so position 2 of 5 images reads "3/5".
                findViewById<TextView>(R.id.indicator_tv).text = "${position + 1}/${imageUrls.size}"
            }
        })

        // Posted so the jump happens after the pager is laid out. Position 0 and positions out of
        // range leave the pager on the first page.
        findViewById<ViewPager2>(R.id.vp).post {
            if (position > 0 && position < imageUrls.size) {
                findViewById<ViewPager2>(R.id.vp).currentItem = position
            }
        }
    }

    inner class PagerAdapter : RecyclerView.Adapter<PagerViewHolder>() {
        override fun onBindViewHolder(holder: PagerViewHolder, position: Int) {
            holder.bindImage()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerViewHolder {
            return PagerViewHolder(layoutInflater.inflate(R.layout.item_picture_preview, parent, false))
        }

        override fun getItemCount(): Int {
            return imageUrls.size
        }
    }

    inner class PagerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindImage() {
            // adapterPosition picks the URL, so each page shows the image at its own index in
            // imageUrls.
            ImageLoader.with(this@PicturePreviewActivity)
                .load(imageUrls[adapterPosition])
                .into(itemView.findViewById<PhotoView>(R.id.iv))
        }
    }
}
