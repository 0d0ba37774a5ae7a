/*
 * Writes each message's protobuf text form and a newline to a UTF-8 file. config reads write_path,
 * and open formats it with the worker id, so a path containing %d gives each worker its own file.
 * Opening truncates any existing file. output flushes after every record and only logs write
 * errors, and getStat adds nothing.
 */
package com.cyrarex.lz.star.output;

import com.cyrarex.lz.star.StarConfig;
import com.cyrarex.lz.star.Tools;
import com.google.protobuf.GeneratedMessage;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 把EventLog保存到文件中。
 * 
 * 
 */
public class WriteToFileProcessor implements LogOutput
{
    private static final long serialVersionUID = 6088649724604137974L;
    private transient OutputStreamWriter writer;
    private String path;
    
    private Log LOG = LogFactory.getLog(WriteToFileProcessor.class);
    
    @Override
    public void config(StarConfig config)
    {
        path = config.get("write_path");
        LOG.info("WriteToFileProcessor:" + path);
    }
    
    @Override
    public void output(byte[] bytes, GeneratedMessage msg)
    {
        try
        {
        	// The raw bytes are not used; only msg.toString() is written.
        	String str = msg.toString();
            writer.write(str);
            writer.write("\n");
            // Flushing each record keeps the file up to date, at the cost of one flush per record.
            writer.flush();
        }
        catch (IOException e)
        {
            LOG.error(Tools.formatError("WriteToFileOutput Error", e));
        }
    }
    
    @Override
    public void open(int id)
    {
        try
        {
            // A path with no format specifier ignores id. The false argument replaces any existing
            // content instead of appending.
            writer = new OutputStreamWriter(new FileOutputStream(
                String.format(path, id), false), "utf-8");
        }
        catch (IOException e)
        {
            // Failing to open the file is fatal and is rethrown as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
    
    @Override
    public void getStat(Map<String,String> map)
    {
    	return;
    }
}
