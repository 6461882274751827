package com.tnkfactory.ad

/** The reward list's filter (kept in TnkAdItemRepository). */
class TnkRwdFilter
