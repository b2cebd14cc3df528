/*
 * Abstract base type for configuration classes such as FunctionConfig.
 */
package cn.teltevex.afframework.config;

/**
 * @describe 配置类的基类
 */

public abstract class Config {
    public Config() {
    }
}
