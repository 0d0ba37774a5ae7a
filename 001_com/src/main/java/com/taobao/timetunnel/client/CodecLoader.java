/*
 * Creates a CompressionCodec from a class name through its no-argument constructor; a null name or
 * any reflection or cast failure is thrown as TimeTunnelClientException.
 */
package com.taobao.timetunnel.client;

public  class CodecLoader {

    public static CompressionCodec  load(String name) throws TimeTunnelClientException {
        if(name == null){
            throw new TimeTunnelClientException( name + " is null");
        }
        try{
            return (CompressionCodec) Class.forName(name).newInstance();
        }catch(Exception e){
            throw new TimeTunnelClientException(e);
        }
        
    }
}
