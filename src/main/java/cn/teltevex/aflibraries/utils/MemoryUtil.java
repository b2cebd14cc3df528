package cn.teltevex.aflibraries.utils;

/**
 * 内存管理工具类
 */

public class MemoryUtil {
}
