<!-- 代替 hosws 后台服务器的静态网页 -->
<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>医保门诊缴费</title></head>
<body><h3>医保门诊缴费</h3><p>医保门诊费用待支付。</p></body></html>
