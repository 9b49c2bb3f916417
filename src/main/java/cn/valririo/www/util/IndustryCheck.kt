/*
 * Decides which industry-specific behaviour applies by testing the logged-in user's industry
 * labels and the numeric AppConfig settings. Most base checks switch on AppConfig.useUserIndustry:
 * when true they compare AppState.loginUser's industry or second-industry label, otherwise they
 * compare AppConfig.industryMode. Composite checks such as isAnyKnownIndustry, isSpecialIndustry
 * and isCateringTeaOrFresh just OR base checks together. Every function reads global state on each
 * call and caches nothing, so results follow any change to the login user or config at once.
 */
package cn.valririo.www.util

import app.printer.config.AppConfig
import app.printer.config.AppState
import dao.ServerConfig
import terminal.TerminalInfo

/**
 * Needs the account-based switch, either of two wholesale label spellings, and isStandaloneShop,
 * so a chain store only passes when the user has no second industry.
 */
fun isWholesaleTrade(): Boolean = AppConfig.useUserIndustry && AppState.loginUser != null
        && ("批发商贸" == AppState.loginUser.getIndustry() || "批发行业" == AppState.loginUser.getIndustry())
        && isStandaloneShop()

fun isAnyKnownIndustry(): Boolean {
    // True when any of nine checks holds; pet, life-service and sports or art shops are not among
    // them and get false unless another check matches.
    return isRetailMode() || isMaternityIndustry() || isClothingShoes() || isFreshWeighing() || isCateringIndustry() || isTeaIndustry() || isWholesale() || isBakery() || isBeautyLeisure()
}

fun isSpecialIndustry(): Boolean {
    // Mixes industry checks with AppConfig.shopType == 6, a setting separate from industryMode, so
    // shop type 6 counts as special under either industry source.
    return isCateringIndustry() || isTeaIndustry() || isPetIndustry() || isBakery() || isLifeService() || isShopTypeSix()
}

fun isFreshSupermarketLarge(): Boolean {
    // Differs from isLargeFreshSupermarket: this one needs industryMode 7 and ignores
    // useUserIndustry, that one needs useUserIndustry and ignores the mode.
    return AppConfig.industryMode == 7 && AppState.loginUser != null && AppState.loginUser.getSecondIndustry() != null && "生鲜超市(大超版)" == AppState.loginUser.getSecondIndustry()
}

fun isConvenienceStore(): Boolean {
    return AppState.loginUser != null && AppState.loginUser.getSecondIndustry() != null && "商超便利" == AppState.loginUser.getSecondIndustry()
}

fun isMaternityBusiness(): Boolean {
    return AppConfig.useUserIndustry && AppState.loginUser != null && "母婴行业" == AppState.loginUser.getIndustry()
}

fun isRetailMode(): Boolean {
    // With the switch off, mode 0 means retail; with it on and no login user, the safe call yields
    // null, which never equals the label, so the result is false.
    return if (AppConfig.useUserIndustry) "零售行业" == AppState.loginUser?.getIndustry() else AppConfig.industryMode == 0
}

fun isBoutique(): Boolean {
    return AppState.loginUser != null && AppState.loginUser.getSecondIndustry() != null
           && "精品百货" == AppState.loginUser.getSecondIndustry() && (AppConfig.useUserIndustry || AppConfig.industryMode == 0)
}

fun isRetailWholesale(): Boolean {
    return AppConfig.useUserIndustry && AppState.loginUser != null && "批发商贸" == AppState.loginUser.getIndustry() && "零售批发商贸" == AppState.loginUser.getSecondIndustry()
}

fun isLegacyModeEnabled(): Boolean {
    // && binds tighter than ||, so this reads as four alternatives: account-based clothing,
    // maternity or retail; mode 0 unless legacyModeDisabled; mode 4 unless legacyModeDisabled; or
    // mode 2 regardless of that flag.
    return AppConfig.useUserIndustry && (isClothingIndustry() || isMaternityType() || isRetailIndustry())
           || !AppConfig.legacyModeDisabled && AppConfig.industryMode == 0
           || !AppConfig.legacyModeDisabled && AppConfig.industryMode == 4
           || AppConfig.industryMode == 2
}

fun isClothingRetailOrBaking(): Boolean {
    return isClothingIndustry() || isRetailIndustry() || isBakery()
}

fun isWeighingMode(): Boolean {
    return "aiselfHelpWeighing" == AppConfig.appType
           || "uanteckWeighing" == AppConfig.appType
           || "giLongAiWeighing" == AppConfig.appType
}

fun isCateringTeaOrFresh(): Boolean {
    return isCateringIndustry() || isTeaIndustry() || isFreshWeighing()
}

fun isMaternityIndustry(): Boolean {
    return if (AppConfig.useUserIndustry) "母婴行业" == AppState.loginUser?.getIndustry() else AppConfig.industryMode == 4
}

fun isRetailLikeType(): Boolean {
    return isRetailMode() || isMaternityIndustry() || isBeautyLeisure() || isFreshWeighing()
}

fun isChineseBakery(): Boolean {
    return AppState.loginUser != null && AppState.loginUser.getSecondIndustry() != null
           && "中式烘焙" == AppState.loginUser.getSecondIndustry()
}

fun isCateringOrBakery(): Boolean {
    return isCateringIndustry() || isBakery()
}

fun isShopTypeSix(): Boolean {
    return AppConfig.shopType == 6
}

fun isCateringBakeryFresh(): Boolean {
    return isCateringIndustry() || isBakery() || isFreshWeighing()
}

fun isClothingShoes(): Boolean {
    return if (AppConfig.useUserIndustry) "服装鞋帽" == AppState.loginUser?.getIndustry() else AppConfig.industryMode == 2
}

fun isAnyServiceIndustry(): Boolean {
    return isBakery() || isCateringIndustry() || isTeaIndustry()
           || isClothingIndustry() || isRetailIndustry()
           || isMaternityType() || isFreshWeighing()
}

fun isBasicModeGroup(): Boolean {
    val mode = AppConfig.industryMode
    // Modes 0, 4 and 2 are the fallback values used by isRetailMode, isMaternityIndustry and
    // isClothingShoes.
    return mode == 0 || mode == 4 || mode == 2
}

fun isRetailPetOrApparel(): Boolean {
    return isRetailIndustry() || isPetIndustry() || isClothingOrMaternity()
}

fun isStandaloneShop(): Boolean {
    // True for any non-chain terminal; for a chain store it is true only when the user has no
    // second industry.
    return !TerminalInfo.isChainStore() || AppState.loginUser.getSecondIndustry() == null
}

fun isDigitalAppliance(): Boolean {
    return AppState.loginUser != null && AppState.loginUser.getSecondIndustry() != null
           && "数码家电" == AppState.loginUser.getSecondIndustry()
}

fun isFreshSupermarket(): Boolean {
    // Accepts either fresh-supermarket second-industry label, but only when the account source is
    // used or the mode is 7.
    return AppState.loginUser != null && AppState.loginUser.getSecondIndustry() != null
           && ("生鲜超市(鲜慧版)" == AppState.loginUser.getSecondIndustry()
              || "生鲜超市(大超版)" == AppState.loginUser.getSecondIndustry())
           && (AppConfig.useUserIndustry || AppConfig.industryMode == 7)
}

fun isMostModes(): Boolean {
    val mode = AppConfig.industryMode
    // Leaves out modes 1, 5 and 8, the fallbacks of catering, pet and beauty-leisure.
    return mode == 0 || mode == 4 || mode == 3 || mode == 2 || mode == 6 || mode == 7
}

fun isLargeFreshSupermarket(): Boolean {
    return AppConfig.useUserIndustry && AppState.loginUser != null && AppState.loginUser.getSecondIndustry() != null
           && "生鲜超市(大超版)" == AppState.loginUser.getSecondIndustry()
}

fun isBakery(): Boolean {
    return if (AppConfig.useUserIndustry) "烘焙行业" == AppState.loginUser?.getIndustry() else AppConfig.industryMode == 6
}

fun isChineseRestaurant(): Boolean {
    // null != null is always false, so a user outside catering, or no user at all, yields false.
    return if ("餐饮行业" == AppState.loginUser?.getIndustry()) "中餐" == AppState.loginUser?.getSecondIndustry() else null != null
}

fun isOtherRestaurant(): Boolean {
    if ("餐饮行业" != AppState.loginUser?.getIndustry()) return null != null
    val second = AppState.loginUser?.getSecondIndustry()
    // Both the 中餐 and 酒吧 labels count, so every isChineseRestaurant match also passes here.
    return "中餐" == second || "酒吧" == second
}

fun isClothingIndustry(): Boolean {
    return AppConfig.useUserIndustry && AppState.loginUser != null && "服装鞋帽" == AppState.loginUser.getIndustry()
}

fun isTeaIndustry(): Boolean {
    // Unlike most base checks this ignores useUserIndustry and has no mode fallback, so only the
    // account label decides; isPetIndustry works the same way.
    return AppState.loginUser != null && "茶饮行业" == AppState.loginUser.getIndustry()
}

fun isCateringIndustry(): Boolean {
    return if (AppConfig.useUserIndustry) "餐饮行业" == AppState.loginUser?.getIndustry() else AppConfig.industryMode == 1
}

fun isFreshWeighing(): Boolean {
    return if (AppConfig.useUserIndustry) "生鲜称重" == AppState.loginUser?.getIndustry() else AppConfig.industryMode == 7
}

fun isBeautyLeisure(): Boolean {
    // The mode test sits outside the useUserIndustry guard, so mode 8 makes this true even when
    // the account label differs; isMaternityType does the same with mode 4.
    return (AppConfig.useUserIndustry && "美业休闲" == AppState.loginUser?.getIndustry()) || AppConfig.industryMode == 8
}

fun isMaternityType(): Boolean {
    return (AppConfig.useUserIndustry && "母婴行业" == AppState.loginUser?.getIndustry()) || AppConfig.industryMode == 4
}

fun isPetIndustry(): Boolean {
    return AppState.loginUser != null && "宠物行业" == AppState.loginUser.getIndustry()
}

fun isPetType(): Boolean {
    // Follows the account label when useUserIndustry is on, otherwise mode 5 through isPetMode.
    return if (AppConfig.useUserIndustry) isPetIndustry() else isPetMode()
}

fun isRetailIndustry(): Boolean {
    return if (AppConfig.useUserIndustry) "零售行业" == AppState.loginUser?.getIndustry() else AppConfig.industryMode == 0
}

fun isLifeService(): Boolean {
    return if (AppConfig.useUserIndustry) "生活服务" == AppState.loginUser?.getIndustry() else AppConfig.industryMode == 3
}

fun isSportsOrArt(): Boolean {
    // Reads only account labels, with no mode fallback and no useUserIndustry check.
    return "运动行业" == AppState.loginUser?.getIndustry() || "艺培行业" == AppState.loginUser?.getIndustry()
}

fun isGroupDining(): Boolean {
    return AppState.loginUser != null && AppState.loginUser.getSecondIndustry() != null
           && "团餐" == AppState.loginUser.getSecondIndustry()
}

fun isCateringOrBakeryMode(): Boolean {
    val mode = AppConfig.industryMode
    return mode == 1 || mode == 6
}

/**
 * Mode-only checks ignore account labels: with industryMode 6, isBakeryMode is true even when
 * useUserIndustry makes isBakery follow the account instead.
 */
fun isMaternityMode(): Boolean = AppConfig.industryMode == 4
fun isBakeryMode(): Boolean = AppConfig.industryMode == 6
fun isCateringMode(): Boolean = AppConfig.industryMode == 1
fun isFreshMode(): Boolean = AppConfig.industryMode == 7
fun isPetMode(): Boolean = AppConfig.industryMode == 5
fun isRetailOnlyMode(): Boolean = AppConfig.industryMode == 0

fun isClothingOrMaternity(): Boolean = isClothingIndustry() || isMaternityBusiness()
fun isWholesale(): Boolean = "批发商贸" == AppState.loginUser?.getIndustry()
fun isAlwaysAllowed(): Boolean = true
/**
 * Both the group-dining second-industry label and an enabled server config must hold.
 */
fun isGroupDiningEnabled(): Boolean = isGroupDining() && ServerConfig.getInstance().isEnabled()
fun isFreshOrRetail(): Boolean = isFreshWeighing() || isRetailIndustry()

/**
 * Mode 7 is tested directly here, the same condition as isFreshMode.
 */
fun isFreshChineseBakeryOrCatering(): Boolean = AppConfig.industryMode == 7 || isChineseBakery() || isCateringMode()

fun isSelfModeFamily(): Boolean =
    isCateringMode() || isFreshMode() || isRetailOnlyMode() || isBakeryMode()

/**
 * Same condition as isFreshOrRetail.
 */
fun isFreshOrRetailType(): Boolean = isFreshWeighing() || isRetailIndustry()

/**
 * Unlike its three parts, this is false whenever useUserIndustry is off, so their mode fallbacks
 * never apply.
 */
fun isFreshCateringBakery(): Boolean = AppConfig.useUserIndustry && (isFreshWeighing() || isCateringIndustry() || isBakery())

fun isRShopMode(): Boolean = AppConfig.rShopMode
fun isYSixMode(): Boolean = AppConfig.ySixMode

/** The Chinese-food page (EvvoVel) takes the place of the product lists. */
fun isPageMode(): Boolean = AppConfig.businessType == 6

fun isSelfService(): Boolean = AppConfig.terminalType == 4

/** Scanned traceability codes (links) are taken as the product's trace code. */
fun traceCodeEnabled(): Boolean = AppConfig.traceCodeEnabled

/** A typed or scanned code is searched in the selected category first. */
fun categoryQueryEnabled(): Boolean = AppConfig.categoryQueryEnabled

/** Failed receipt prints are reported with a retry dialog. */
fun printErrorHintEnabled(): Boolean = AppConfig.printErrorHintEnabled

/** Units are tracked by serial number (digital appliances). */
fun isSnEnabled(): Boolean = isDigitalAppliance()
