package com.garnolia.msg;

public class TopupMsg2
{
}
