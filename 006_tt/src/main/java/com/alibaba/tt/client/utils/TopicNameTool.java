/*
 * Splits topic strings shaped like main[.family][/rest]. The text before the first "/" is the main
 * topic and the text after it is the secondary topic. getColumnFamily and getRealTopicName split
 * only that main topic, at its first ".", so a "." after the first "/" is never seen. The other
 * helpers match a whole name against a regex and convert between channel names and numeric ids.
 */
package com.alibaba.tt.client.utils;

import java.util.regex.Pattern;

/**
 * topic name
 * 
 */
public class TopicNameTool
{

    private static final String sep = "/";

    /**
     * Returns the input unchanged when it has no "/"; "dd/adf" gives "dd" and "/" gives an empty
     * string.
     */
    public static String mainTopic(final String fullTopicName)
    {
        int index = fullTopicName.indexOf(sep);
        if (index == -1)
            return fullTopicName;
        return fullTopicName.substring(0, index);
    }

    /**
     * Returns null when there is no "/"; only the first "/" splits, so "chat/key[0-9]/.*" gives
     * "key[0-9]/.*".
     */
    public static String secondaryTopic(final String fullTopicName)
    {
        int index = fullTopicName.indexOf(sep);
        if (index == -1)
            return null;
        return fullTopicName.substring(index + 1, fullTopicName.length());
    }

    /**
     * Get the column family name
     * 
     * @param fullTopicName , e.g. topic.cf1/subtopic
     */
    public static String getColumnFamily(String fullTopicName)
    {
        String mainTopic = mainTopic(fullTopicName);
        // For "topic.cf1/subtop" the main topic is "topic.cf1", so this returns "cf1"; a main
        // topic without "." gives null.
        int index = mainTopic.indexOf(".");
        if (index == -1)
            return null;
        return mainTopic.substring(index + 1, mainTopic.length());
    }

    /**
     * For "chat.cf2/key[0-9]/.*" this returns "chat", and for "topic2.xx" it returns "topic2".
     */
    public static String getRealTopicName(String fullTopicName)
    {
        // topic name 的分割符是一个点线" / "
        String mainTopic = mainTopic(fullTopicName);
        int index = mainTopic.indexOf(".");
        if (index == -1)
            return mainTopic;
        return mainTopic.substring(0, index);
    }

    public static boolean match(String fullTopicName, Pattern regx)
    {
        return regx.matcher(fullTopicName).matches();
    }

    public static String getChannelName(int pid)
    {
        return Integer.toString(pid);
    }

    /**
     * Short.parseShort throws NumberFormatException for text outside -32768..32767, so a name made
     * by getChannelName from a larger int cannot be converted back.
     */
    public static short channel2PID(String channelName)
    {
        return Short.parseShort(channelName);
    }

    /**
     * obtain the first string matched with the key
     */
    public static String firstMatchedString(String fullTopicName, String topic)
    {
        // Drops the first topic.length() characters, which throws StringIndexOutOfBoundsException
        // if topic is longer. For ("rtr//tst/sfd", "rtr") the rest "//tst/sfd" splits into "", "",
        // "tst", "sfd", so "tst" is returned; if every piece is blank, topic itself comes back.
        String[] ss = fullTopicName.substring(topic.length()).split(sep);
        for (int i = 0; i < ss.length; i++)
        {
            String trim = ss[i].trim();
            if (!trim.equals(""))
                return trim;
        }
        return topic;
    }

    public static void main(String args[])
    {
        System.out.println(TopicNameTool.mainTopic("/"));
        System.out.println(TopicNameTool.mainTopic("dd/adf"));
        System.out.println(match("tt/m1", Pattern.compile("tt/m[1]")));
        System.out.println(firstMatchedString("rtr//tst/sfd", "rtr"));
        System.out.println(match("log/0", Pattern.compile("log/.*")));
        System.out.println(match("chat/key2/998", Pattern.compile("chat/key[0-9]/.*")));
        System.out.println(secondaryTopic("chat/key[0-9]/.*"));
        System.out.println(secondaryTopic("hello.cf1/dfs"));
        System.out.println(getColumnFamily("topic.cf1/subtop"));
        System.out.println(getRealTopicName("chat.cf2/key[0-9]/.*"));
        System.out.println(getRealTopicName("topic2.xx"));

        System.out.println(secondaryTopic("atpanel_search/ts"));
    }

}
