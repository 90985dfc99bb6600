<!DOCTYPE html>
<!-- Stand-in server page: where the share texts send people (AppConstants.APP_DOWNLOAD_URL). -->
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>下载和天气</title></head>
<body>
<h3>和天气</h3>
<p>实时天气、预报与预警，天气美图与视频，天气关怀。</p>
<p><a href="/files/apk/nqweather-1.0.apk">下载安装包</a></p>
</body></html>
