package com.dormetro.booklibrary.model;

import java.io.Serializable;

/**
 * 广场帖子。帖子详情页把它放进 Intent（"square_bean"）带回，所以要 Serializable。
 */
public class SquareBean implements Serializable {
}
