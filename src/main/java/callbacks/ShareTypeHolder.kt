package callbacks

import com.dradator.shopcore.model.ShareItemModel
import com.google.gson.reflect.TypeToken

/**
 * The Gson type of the list of share items that JS "share" sends.
 */
class ShareTypeHolder : TypeToken<List<ShareItemModel>>()
