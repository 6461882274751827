package com.tnkfactory.ad.rwd

/** The reward list's publisher info (kept in TnkAdItemRepository). */
class PubInfo
