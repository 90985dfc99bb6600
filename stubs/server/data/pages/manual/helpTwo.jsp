<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1"><title>常见问题</title></head>
<body style="font-family:sans-serif;margin:16px">
<h2>常见问题</h2>
<p>问：天气数据多久更新一次？<br>答：默认每2小时更新，可在设置中修改更新频率。</p><p>问：为什么定位不准？<br>答：请打开定位服务，或在城市管理中手动添加城市。</p>
</body></html>
