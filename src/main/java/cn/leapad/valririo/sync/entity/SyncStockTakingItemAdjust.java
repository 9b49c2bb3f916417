package cn.leapad.valririo.sync.entity;

/**
 * A stock-taking line changed after it was first counted; it replaces the product's earlier line.
 */
public class SyncStockTakingItemAdjust extends SyncStockTakingItem {
}
