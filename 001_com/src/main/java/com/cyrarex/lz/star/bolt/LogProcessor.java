package com.cyrarex.lz.star.bolt;

import com.cyrarex.lz.star.StarConfig;
import com.google.protobuf.GeneratedMessage;

import java.io.Serializable;
import java.util.Map;

/**
 * StarBolt calls config, then open once per task, then accept before each process. Implementations
 * are serialized with the bolt, so rebuilt state belongs in open.
 */
public interface LogProcessor extends Serializable {
    /**
     * 进行相关初始化工作
     */
    public void open(int taskId);
    /**
     * 判断当前日志是不是对本处理器有意义
     * @param log 日志
     * @return true或者false
     */
    public boolean accept(GeneratedMessage.Builder log);
    
    /*
     * 设置配置信息
     */
    public void config(StarConfig config);
    /**
     * 处理日志内容
     *
     * @param log 日志内容
     */
    public void process(GeneratedMessage.Builder log);

    /**
     * 获取状态信息
     *
     * @param info
     */
    public void getStat(Map<String, String> info);

}
