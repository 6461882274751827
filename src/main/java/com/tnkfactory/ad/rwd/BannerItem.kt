package com.tnkfactory.ad.rwd

/** A banner of the reward list (kept in TnkAdItemRepository). */
class BannerItem
