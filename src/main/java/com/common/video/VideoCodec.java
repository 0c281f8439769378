/*
 * A class with no fields or methods, so its instances carry no codec value.
 */
package com.common.video;

public class VideoCodec 
{
};
