package com.belneto.clearrecordV2;
